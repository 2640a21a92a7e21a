/*
 * Wraps a short as an XDT, sign-extended into a 4-byte word.
 */
package zalraria.ORPC;

/**
    XDTshort wrapper class for short.

 */
public class XDTshort implements XDT {
    public short value;

    public XDTshort() {
    }

    public XDTshort(short value) {
	this.value = value;
    }

    public short val() {
	return value;
    }

    public XDT Clone() {
	return new XDTshort();
    }

    public XDT[] getArray(int len) {
	return new XDTshort[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_int(value);
	    break;
	case XDR.XDR_DECODE:
	    // The cast keeps the low 16 bits, so -1 sent as FF FF FF FF comes back as -1.
	    value = (short)xdr.dec_int();
	    break;
	}
    }
}
