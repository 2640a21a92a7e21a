package zalraria.ORPC;

class RpcPortReply implements XDT {
 
    public int port;
    public int resultLength;
    public XDT result;


    public RpcPortReply() {

    }

    public RpcPortReply(XDT result) {
	this.result = result;
    }

    /**
       Xdt Interfaces.
     */
    public XDT Clone() {
	return null;
    }

    public XDT[] getArray(int len) {
	return null;
    }

    /**
     * Encoding writes nothing. Decoding reads port and resultLength, then result, so result must be
     * set before decoding.
     */
    public void xdr(XDR xdr) throws XDRError {
	switch(xdr.xdr_op) {
	case  XDR.XDR_ENCODE:
	    break;
	case XDR.XDR_DECODE:
	    port = xdr.dec_int();
	    resultLength = xdr.dec_int();
	    result.xdr(xdr);
	    break;
	}
    }
}
