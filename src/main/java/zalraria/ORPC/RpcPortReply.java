package zalraria.ORPC;

class RpcPortReply implements XDT {
 
    public int port;
    public int extraValue;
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
     * Encoding writes nothing. Decoding reads port and extraValue, then result, so result must be
     * set before decoding.
     */
    public void xdr(XDR xdr) throws XDRError {
	switch(xdr.xdr_op) {
	case  XDR.XDR_ENCODE:
	    break;
	case XDR.XDR_DECODE:
	    port = (int)xdr.dec_int();
	    extraValue = (int)xdr.dec_int();
	    result.xdr(xdr);
	    break;
	}
    }
}
