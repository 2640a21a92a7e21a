package zalraria.ORPC;

public class Pmap
    implements XDT
{
    /**
     * Port mapper port, program and version; every lookup here goes over UDP except getPortTCP.
     */
    public final static int PMAPPORT = 111;
    public final static int PMAPPROG = 100000;
    public final static int PMAPVERS = 2;
    public final static int PMAPVERS_PROTO = 2;
    public final static int PMAPVERS_ORIG = 1;
    public final static int PMAPPROC_NULL = 0;
    public final static int PMAPPROC_SET = 1;
    public final static int PMAPPROC_UNSET = 2;
    public final static int PMAPPROC_GETPORT = 3;
    public final static int PMAPPROC_DUMP = 4;
    public final static int PMAPPROC_CALLIT = 5;
    public int prog;
    public int vers;
    public int prot;
    public int port;

    public Pmap()
    {
    }

    public Pmap(int _prog, int _vers, int _prot, int _port)
    {
        prog = _prog;
        vers = _vers;
        prot = _prot;
        port = _port;
    }

    /**
     * Returns a new empty mapping with all fields zero, not a copy of this one.
     */
    public XDT Clone()
    {
        return new Pmap();
    }
	
	public XDT[] getArray(int len)
	{
		return new Pmap[len];
	}
	
	public void xdr(XDR xdrs)
		throws XDRError
	{
        // Fields are read and written in the same order: prog, vers, prot, port. Any other xdr_op
        // value leaves the object untouched.
        switch (xdrs.xdr_op)
        {
            case XDR.XDR_DECODE:
                prog = xdrs.dec_int();
                vers = xdrs.dec_int();
                prot = xdrs.dec_int();
                port = xdrs.dec_int();
                break;
            case XDR.XDR_ENCODE:
                xdrs.enc_int(prog);
                xdrs.enc_int(vers);
                xdrs.enc_int(prot);
                xdrs.enc_int(port);
                break;
        }			
	}
	
	/// <summary>
	/// Set this mapping
	/// </summary>
	/// <param name="host">server to do the mapping on</param>
	/// <returns>true if succeeds, false otherwise</returns>
	public boolean set(String host)
	{
        ClientUDP clt = null;
        // Starts false, so any rpc_err, which is swallowed, makes set() report failure.
        XDTboolean result = new XDTboolean(false);
        
        try
        {
    		clt = new ClientUDP(host, PMAPPROG, PMAPVERS_PROTO, PMAPPORT);
        	clt.call(PMAPPROC_SET, this, result);
        }
        catch(rpc_err err)
        {
        }
        finally
        {
            if (clt != null)
                clt.close();
        }
        return result.value;
	}

    public boolean unset(String host)
    {
        ClientUDP clt = null;
        // As in set(), a failed call returns false instead of throwing.
        XDTboolean result = new XDTboolean(false);
        
        try
        {
	  	clt = new ClientUDP(host, PMAPPROG, PMAPVERS_PROTO, PMAPPORT);
	  	clt.call(PMAPPROC_UNSET, this, result);
        }
        catch(rpc_err err)
        {
        }
        finally
        {
            if (clt != null)
                clt.close();
        }
        return result.value;
    }
	
	/// <summary>
	/// Get the port mapping
	/// </summary>
	/// <param name="host">server to do the mapping on</param>
	/// <returns>port, zero if the program is not registered</returns>
	public int getPort(String host)
		throws rpc_err
	{
        ClientUDP clt = null;

		XDTint result = new XDTint();
		
	  	try
	  	{
			clt = new ClientUDP(host, PMAPPROG, PMAPVERS_PROTO, PMAPPORT);
	  		clt.call(PMAPPROC_GETPORT, this, result);
	  	}
	  	catch(rpc_err err)
	  	{
	  		result.value = 0;
	  		throw err;
	  	}
	    finally
        {
            if (clt != null)
                clt.close();
        }
	  	// The port field is overwritten only on success, so a later set() or unset() on this
	  	// object sends the looked-up port.
	  	port = result.value;
		return port;
	}

	/// <summary>
	/// Get the port mapping
	/// </summary>
	/// <param name="host">server to do the mapping on</param>
	/// <returns>port, zero if the program is not registered</returns>
	public int getPortTCP(String host)
		throws rpc_err
	{
        ClientTCP clt = null;

		XDTint result = new XDTint();
		
	  	try
	  	{
			// Same query as getPort(), but sent to the port mapper over TCP.
			clt = new ClientTCP(host, PMAPPROG, PMAPVERS_PROTO, PMAPPORT);
	  		clt.call(PMAPPROC_GETPORT, this, result);
	  	}
	  	catch(rpc_err err)
	  	{
	  		result.value = 0;
	  		throw err;
	  	}
	    finally
        {
            if (clt != null)
                clt.close();
        }
	  	port = result.value;
		return port;
	}
	
	public static int getPort(String host, int prog, int vers, int prot)
		throws rpc_err
	{
		// The query carries port 0; the answer is zero if the program is not registered.
		return new Pmap(prog, vers, prot, 0).getPort(host);
	}
 
	/// <summary>
	/// Dump the servers info from the host
	/// </summary>
	/// <param name="host">host to extract info from</param>
	/// <returns>a linked list of the server entries; the list
	/// is returned as is if the call fails</returns>
	public pmaplist dump(String host)
	  throws rpc_err
	{
        ClientUDP clt = null;

		// Call failures are swallowed, so the caller gets this fresh list back instead of an
		// exception.
		pmaplist result = new pmaplist();
		
	  	try
	  	{
			clt = new ClientUDP(host, PMAPPROG, PMAPVERS_PROTO, PMAPPORT);
	  		clt.call(PMAPPROC_DUMP, this, result);
	  	}
	  	catch(rpc_err err)
	  	{
	  	}
	    finally
        {
            if (clt != null)
                clt.close();
        }
		return result;
	}

	/**
	 * Makes an indirect RPC call via the port mapper.
	 * 
	 * @param host host to run the call on
	 * @param prog remote programe id
	 * @param vers version number
	 * @param proc procedure id
	 * @param args passed arguments
	 * @param result result of RPC call
	 * @param timeout call timeout
	 * @return port reported by the port mapper
	 * @throws rpc_err
	 */
	public static int rmtcall(String host, int prog, int vers, int proc,
	    XDT args, XDT result, int timeout)
	  throws rpc_err
	{
		// The target call is wrapped with its prog, vers and proc and sent to the port mapper as a
		// CALLIT request.
		RpcEncodedCall in = new RpcEncodedCall(prog, vers, proc, args);
		RpcPortReply out = new RpcPortReply(result);
		ClientUDP clt = new ClientUDP(host, PMAPPROG, PMAPVERS_PROTO,
			PMAPPORT);
		try
		{
			// Only positive timeouts take effect; setTimeout ignores other values.
			clt.setTimeout(timeout);
			clt.call(PMAPPROC_CALLIT, in, out);
		}
		finally
		{
			clt.close();
		}
		return out.port;
	}
}
