/*
 * Wraps a boolean as an XDT, coded as a 4-byte word holding 1 or 0.
 */
package zalraria.ORPC;

/**
   XDTboolean wrapper class for boolean.

 */
public class XDTboolean implements XDT{
    public boolean value;

    public XDTboolean(boolean value){
	this.value = value;
    }
    public XDTboolean(){
    }
    public boolean val(){
	return value;
    }
    public XDT Clone() {
	return new XDTboolean();
    }
    public XDT[] getArray(int len) {
	return new XDTboolean[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op){
	case XDR.XDR_ENCODE:
	    xdr.enc_int(value ? 1 : 0);
	    break;
	case XDR.XDR_DECODE:
	    // Only 1 reads as true, so a peer that sends 2 produces false.
	    value = xdr.dec_int() == 1;
	    break;
	}
    }
}
