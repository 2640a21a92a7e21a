package zalraria.ORPC;

/**
 * RPC Server
 *
 */
public abstract class Server
	implements Runnable
{
    int port;
    int proto;
    Svc svc;

	/**
	 * Map this server's RPC program/version, protocol and port
	 * with the local port mapper
	 * @return true if successful, false otherwise
	 */
	public boolean register()
	    throws rpc_err
	{
		// Registers this server's own protocol and bound port on the local port mapper; any
		// exception yields false.
		Pmap pmap = new Pmap(svc.prog, svc.vers, proto, port);
		
		try
		{
			return pmap.set("localhost");
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public boolean unregister()
	    throws rpc_err
	{
		// The unset request carries protocol and port 0; only prog and vers are filled.
		Pmap m = new Pmap(svc.prog, svc.vers, 0, 0);
		
		try
		{
			return m.unset("localhost");
		}
		catch(Exception e)
		{
		}
		return false;
	}
	
	public Svc getSvc()
	{
		return svc;
	}
	
	public void setSvc(Svc svc)
	{
		this.svc = svc;
	}
	
	public int getPort()
	{
		return port;
	}

	public int getProg()
	{
		return svc.prog;
	}

	public int getVers()
	{
		return svc.vers;
	}
	
	public boolean isTCP()
	{
		return proto == InetRPCClient.IPPROTO_TCP;
	}
}
