/*
 * Describes one RPC call destination: host, program, version, protocol, procedure, timeout and
 * xid, which the full constructor sets in that order. Its xdr method moves these fields as one XDR
 * string followed by six ints; Clone and getArray return null.
 */
package zalraria.ORPC;

class RpcTarget implements XDT
{
    public String host;
    public int prog;
    public int vers;
    public int proto;
    public int procedure;
    public int timeout;
    public int xid;

    public RpcTarget()
    {
    }

    public RpcTarget(String host, int prog, int vers, int proto, int procedure, int timeout, int xid)
    {
        this.host = host;
        this.prog = prog;
        this.vers = vers;
        this.proto = proto;
        this.procedure = procedure;
        this.timeout = timeout;
        this.xid = xid;
    }

    public XDT Clone()
    {
        return null;
    }

    public XDT[] getArray(int len)
    {
        return null;
    }

    /**
     * Decoding must see the same order as encoding, host first and xid last. Any other xdr_op
     * matches no case and changes nothing.
     */
    public void xdr(XDR xdr) throws XDRError
    {
        switch(xdr.xdr_op)
        {
            case XDR.XDR_ENCODE:
                xdr.enc_String(host);
                xdr.enc_int(prog);
                xdr.enc_int(vers);
                xdr.enc_int(proto);
                xdr.enc_int(procedure);
                xdr.enc_int(timeout);
                xdr.enc_int(xid);
            break;
            case XDR.XDR_DECODE:
                host = xdr.dec_String();
                prog = xdr.dec_int();
                vers = xdr.dec_int();
                proto = xdr.dec_int();
                procedure = xdr.dec_int();
                timeout = xdr.dec_int();
                xid = xdr.dec_int();
            break;
        }
    }

}
