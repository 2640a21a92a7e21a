/*
 * Encodes a call body. The args are first encoded into a separate in-memory XDR, then program,
 * version, procedure and the resulting byte count are written ahead of those bytes. Only encoding
 * is handled; for other ops nothing is read or written.
 */
package zalraria.ORPC;

class RpcEncodedCall implements XDT {

    public int	prog;
    public int	vers;
    public int	procedure;
    public XDT	args;
    public int	callId;

    public RpcEncodedCall() {
    }

    public RpcEncodedCall(int prog, int vers, int proc, XDT args) {
        this.prog = prog;
        this.vers = vers;
        procedure = proc;
        this.args = args;
    }

    /**
       Xdt Interfaces.
     */
    public XDT Clone() {
	return new RpcEncodedCall();
    }

    public XDT[] getArray(int len) {
	return new RpcEncodedCall[len];
    }

    public void xdr(XDR xdr) throws XDRError {
	switch(xdr.xdr_op) {
	case  XDR.XDR_ENCODE:
	    // args must be set before encoding, and encoding it first is what supplies the length
	    // word.
	    MemoryXdr memoryXdr = new MemoryXdr();
	    memoryXdr.create_encode(4096);
	    args.xdr(memoryXdr);
	    byte[] byteArg = memoryXdr.getdata();

	    xdr.enc_int(prog);
	    xdr.enc_int(vers);
	    xdr.enc_int(procedure);
	    xdr.enc_int(byteArg.length);

	    xdr.writeBytes(byteArg, byteArg.length);
	    break;
	}
    }
}
