package zalraria.ORPC;

import java.util.Random;

/// <summary>
/// This is the base class for RPC clients. All the RPC clients 
/// will be derived from this class
/// </summary>
public abstract class RPCClient
{
	//Types of protocols for RPC
    public final static int IPPROTO_TCP              =6;
    public final static int IPPROTO_UDP              =17;

	/// <summary>
	/// Default timeout is 5 seconds
	/// </summary>
	public final static int        RPC_TIMEOUT          = 5000;

	String server_name;
	int programNumber;
	int versionNumber;
	int protocol;
	int timeout = RPC_TIMEOUT;
	boolean connected;
    Auth cl_auth = new Auth();
	int xid;
	
	/// <summary>
	/// Initialize all the fields.
	/// </summary>
	public RPCClient()
	{
		connected = false;
		versionNumber = protocol = programNumber = -1;
	}

	public int getRpcProgramNumber()
	{
		return programNumber;
	}

	public void setRpcProgramNumber(int prog)
	{
		programNumber = prog;
	}

	public int getRpcVersionNumber()
	{
		return versionNumber;
	}

	public void setRpcVersionNumber(int vers)
	{
		versionNumber = vers;
	}
	
	public int getRpcProtocol()
	{
		return protocol;
	}

	public void setRpcProtocol(int prot)
	{
		protocol = prot;
	}
	
	/**
	 * Set the authentication handle needed in certain
     * RPC calls. The client will use this handle when 
     * ever the need arises
     * 
	 * @param auth the authentication handle
	 */
	public void setAuth(Auth auth)
	{
		// A null argument is ignored and the current handle is kept.
		if (auth != null)
			cl_auth = auth;
	}
    
    public Auth getAuth()
    {
        return cl_auth;
    }

    /// <summary>
    /// Create a connection to the server. Subclasses will define
    /// this to create the necessary streams
    /// </summary>
    public abstract boolean connect()
		throws rpc_err;
    
    public abstract boolean close();

	
	/// <summary>
	/// Set server host to a new one. An open connection
	/// is closed first.
	/// </summary>
	/// <param name="name">the name of the machine
	/// to make the procedure calls</param>
	public void setServer(String name, int protocol)
		throws rpc_err
	{
		if (connected)
			close();
		this.server_name = name;
		this.protocol = protocol;
	}

	/// <summary>
	/// Null call. Used to make sure the RPC mechanism
	/// is operational.
	/// </summary>
	public void call_proc0()
		throws rpc_err
	{
		call(0, new XDTvoid(), new XDTvoid());
	}

	/// <summary>
	/// Every client must supply this method. 
	/// </summary>
	/// <param name="proc_number">procedure number</param>
	/// <param name="args">input arguments</param>
	/// <param name="result">call result</param>
	public abstract void call(int proc_number, XDT args, XDT result)
		throws rpc_err;

	void checkReply(RpcReply reply, int _xid)
		throws rpc_err
	{
		// A reply whose xid differs from the one sent is rejected before its status is looked at.
		if (reply.xid != _xid)
			throw new rpc_err(rpc_err.RPC_FAILED, null);
		// Success needs both rp_stat and ar_stat at zero. Any other pair is turned into an rpc_err
		// by the reply itself.
		if (reply.rp_stat == 0 && reply.ar_stat == 0)
			return;
		rpc_err err = new rpc_err();
		reply.to_rpc_err(err);
		throw err;
	}
	
	public int setTimeout(int new_timeout)
	{
		int old = timeout;
		
		// Zero or negative values are ignored but the current timeout is still returned. For
		// example, setTimeout(0) returns 5000 on a fresh client.
		if (new_timeout > 0 )
			timeout = new_timeout;
		return old;
	}

	int nextXid()
	{
		// Ids count down from the seed and wrap from Integer.MIN_VALUE to Integer.MAX_VALUE. A
		// seed of 10 gives 9, 8, 7.
		return --xid;
	}

	void init_xid()
	{
		// The unsigned shift keeps the high 32 bits of the mixed long, so the seed can take any
		// int value.
		xid = (int)((new Random().nextLong() ^
			System.currentTimeMillis()) >>> 32);
	}
}
