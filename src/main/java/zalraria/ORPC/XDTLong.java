/*
 * Wraps a long as an XDT, coded as eight big-endian bytes through enc_long and dec_long.
 */
package zalraria.ORPC;

/**
   XDTLong wrapper class for long.

 */
public class XDTLong implements XDT {
    public long value;

    public XDTLong() {
    }

    public XDTLong(long value) {
	this.value = value;
    }

    public long val() {
	return value;
    }

    /**
     * Returns an empty instance that dec_array and xdr_vec fill while decoding.
     */
    public XDT Clone() {
	return new XDTLong();
    }

    public XDT[] getArray(int len) {
	return new XDTLong[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_long(value);
	    break;
	case XDR.XDR_DECODE:
	    value = xdr.dec_long();
	    break;
	}
    }
}
