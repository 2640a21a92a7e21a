package zalraria.ORPC;

/// <summary>
/// This is the base class for RPC clients. All the RPC clients 
/// will be derived from this class
/// </summary>
public abstract class InetRPCClient extends RPCClient
{
    	int serverPort = -1;

	public InetRPCClient()
	{
	}
	
	public InetRPCClient(String host, int proto, int port, int pgm, int vers)
		throws rpc_err
	{
		init_client(host, proto, port, pgm, vers);
	}

	/**
	 * A positive port is used directly; zero or negative asks the port mapper on the host for it.
	 */
	void init_client(String host, int proto, int port, int pgm, int vers)
		throws rpc_err
	{
		if (port > 0)
			init(host, proto, port, pgm, vers);
		else
			set(host, proto, pgm, vers);
	}
	
	void init(String host, int proto, int port, int pgm, int vers)
		throws rpc_err
	{
		this.server_name = host;
		this.programNumber = pgm;
		this.versionNumber = vers;
		this.connected = false;
		this.serverPort = port;
		this.protocol = proto;
		// The xid is seeded only after connect() returns, so a failed connect leaves it unchanged.
		connect();
		init_xid();
	}

	/// <summary>
	/// Set server host to a new value and obtain the port
	/// using the port mapper
	/// </summary>
	void set(String host, int proto, int pgm, int vers) throws rpc_err
	{
		Pmap pmap = new Pmap(pgm, vers, proto, 0);
		
		try
		{
			serverPort = pmap.getPort(host);
		}
		catch(rpc_err err)
		{
			throw new rpc_err(rpc_err.RPC_PMAPFAILURE, err);
		}
		// Zero from the port mapper means the program is not registered there.
		if (serverPort == 0)
			throw new rpc_err(rpc_err.RPC_PROGNOTREGISTERED, null);
		init(host, proto, serverPort, pgm, vers);
	}

	/// <summary>
    /// Create a connection to the server. Subclasses will define
    /// this to create the necessary streams
    /// </summary>
    public abstract boolean connect() throws rpc_err;
    
    public abstract boolean close();


	/**
	 * Any port given earlier is dropped; the new port always comes from the port mapper.
	 */
	public void setServer(String name, int proto)
		throws rpc_err
	{
		if (connected)
			close();
		set(name, proto, programNumber, versionNumber);
	}

	public int getserver_port()
	{
		return serverPort;
	}
}
