/*
 * Carries an xid and an RPC status as two XDR ints in that order. Any other xdr_op leaves the
 * fields unchanged, and Clone and getArray return null.
 */
package zalraria.ORPC;

class RpcResult implements XDT
{
    public int xid;
    public int rpc_stat;

    public RpcResult()
    {
    }

    public XDT Clone()
    {
        return null;
    }

    public XDT[] getArray(int len)
    {
        return null;
    }

    public void xdr(XDR xdr) throws XDRError
    {
        switch(xdr.xdr_op)
        {
            case XDR.XDR_ENCODE:
                xdr.enc_int(xid);
                xdr.enc_int(rpc_stat);
            break;
            case XDR.XDR_DECODE:
                xid = xdr.dec_int();
                rpc_stat = xdr.dec_int();
            break;
        }
    }
}
