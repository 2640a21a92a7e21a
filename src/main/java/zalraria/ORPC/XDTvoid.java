/*
 * A placeholder XDT for a void value; it writes and reads zero bytes for every op.
 */
package zalraria.ORPC;

/**
   XDTvoid wrapper class for void.

 */
public class XDTvoid implements XDT {

    public XDTvoid() {
    }

    public void val() {
    }

    /**
     * Clone still returns an instance, so dec_array and xdr_vec can fill slots with it.
     */
    public XDT Clone() {
	return new XDTvoid();
    }

    public XDT[] getArray(int len) {
	return new XDTvoid[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    break;
	case XDR.XDR_DECODE:
	    break;
	}
    }
}
