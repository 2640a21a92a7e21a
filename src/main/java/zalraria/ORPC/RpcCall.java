/*
 * Encodes or decodes an RPC call header in a fixed order: xid, message type CALL, RPC version 2,
 * program, version, procedure, then the credential and verifier. Decoding rejects any message type
 * other than CALL and any version other than 2, so the remaining fields are read only for calls
 * that pass both checks.
 */
package zalraria.ORPC;

/**
   RPC Call message.
 */

class RpcCall implements XDT {
    static final int	CALL = 0;

    public int		xid;
    protected int	msgType;
    protected int	rpcVersion;
    public int	prog;
    public int	vers;
    public int	procedure;
    public OpaAuth cred;
    public OpaAuth verf;

    public RpcCall() {
        cred = new OpaAuth();
        verf = new OpaAuth();
    }

    public RpcCall(int xid, int prog, int vers, int prc) {
        this.xid = xid;
        this.prog = prog;
        this.vers = vers;
        procedure = prc;
        cred = new OpaAuth();
        verf = new OpaAuth();
    }

    /**
       Xdt Interfaces.
     */
    public XDT Clone() {
	// Returns an empty instance for decoders to fill; every field then comes from xdr.
	return new RpcCall();
    }

    public XDT[] getArray(int len) {
	return new RpcCall[len];
    }

    public void xdr(XDR xdr) throws XDRError {
	switch(xdr.xdr_op) {
	case  XDR.XDR_ENCODE:
	    xdr.enc_int(xid);
	    xdr.enc_int(CALL);
	    xdr.enc_int(2);
	    xdr.enc_int(prog);
	    xdr.enc_int(vers);
	    xdr.enc_int(procedure);
	    break;
	case XDR.XDR_DECODE:
	    xid = xdr.dec_int();
	    if(xdr.dec_int() != CALL)
		throw new XDRError("Call type expected");
	    if(xdr.dec_int() != 2)
		throw new XDRError("call msg version must be 2");
	    prog = xdr.dec_int();
	    vers = xdr.dec_int();
	    procedure = xdr.dec_int();
	    break;
	}
	// This runs for every op, after the header, so cred and verf always follow procedure on the
	// wire.
	cred.xdr(xdr);
	verf.xdr(xdr);
    }
}
