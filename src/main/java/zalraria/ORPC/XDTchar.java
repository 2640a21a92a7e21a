/*
 * Wraps a char as an XDT, zero-extended into a 4-byte word.
 */
package zalraria.ORPC;

/**
   XDTchar wrapper class for char.

 */
public class XDTchar implements XDT {
    public char value;

    public XDTchar() {
    }

    public XDTchar(char value) {
	this.value = value;
    }

    public char val() {
	return value;
    }

    public XDT Clone() {
	return new XDTchar();
    }

    public XDT[] getArray(int len) {
	return new XDTchar[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_int(value);
	    break;
	case XDR.XDR_DECODE:
	    // The cast keeps the low 16 bits, so 0x00010041 decodes as 0x0041.
	    value = (char)xdr.dec_int();
	    break;
	}
    }
}
