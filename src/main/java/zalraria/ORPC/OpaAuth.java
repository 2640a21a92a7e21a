package zalraria.ORPC;

/**
   OpaAuth: ONC RPC opaque_auth, a flavor and its body.

 */
public class OpaAuth implements XDT {
    static final int MAX_AUTH_BYTES = 400;

    public int flavor;		/* 0, AUTH_NONE, by default */
    public byte[] body = new byte[0];

    public XDT Clone() {
	return new OpaAuth();
    }

    public XDT[] getArray(int len) {
	return new OpaAuth[len];
    }
    /**
     * Sent as the flavor, then the body as opaque of at most 400 bytes.
     */
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    xdr.enc_int(flavor);
	    xdr.enc_bytes(body, MAX_AUTH_BYTES);
	    break;
	case XDR.XDR_DECODE:
	    flavor = xdr.dec_int();
	    body = xdr.dec_bytes(MAX_AUTH_BYTES);
	    break;
	}
    }
}
