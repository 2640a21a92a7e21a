/*
 * Wraps a byte as an XDT, widened to a full sign-extended 4-byte word.
 */
package zalraria.ORPC;

/**
   XDTbyte wrapper class for byte.

 */
public class XDTbyte implements XDT {
    public byte value;

    public XDTbyte() {
    }

    public XDTbyte(byte value) {
	this.value = value;
    }

    public byte val() {
	return value;
    }

    public XDT Clone() {
	return new XDTbyte();
    }

    public XDT[] getArray(int len) {
	return new XDTbyte[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_byte(value);
	    break;
	case XDR.XDR_DECODE:
	    // The cast keeps the low 8 bits, so a decoded 0x00000141 becomes 0x41.
	    value = xdr.dec_byte();
	    break;
	}
    }
}
