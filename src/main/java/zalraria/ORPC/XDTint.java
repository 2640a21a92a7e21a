/*
 * Wraps an int as an XDT, coded as one big-endian 4-byte word.
 */
package zalraria.ORPC;

/**
   XDTint wrapper class for int.

 */
public class XDTint implements XDT {
    public int value;

    public XDTint() {
    }

    public XDTint(int value) {
	this.value = value;
    }

    public int val() {
	return value;
    }

    /**
     * Returns an empty instance for dec_array and xdr_vec to fill while decoding.
     */
    public XDT Clone() {
	return new XDTint();
    }

    public XDT[] getArray(int len) {
	return new XDTint[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_int(value);
	    break;
	case XDR.XDR_DECODE:
	    value = xdr.dec_int();
	    break;
	}
    }

}
