package zalraria.ORPC;

import javax.microedition.io.ServerSocketConnection;

/// <summary>
///  Support scheme that allows user procedure
/// registration to deal with all the network
/// plumbing issues.
/// </summary>
public abstract class Svc
{
	public int prog;
	public int vers;
	TCPServer tcpServer = null;
	UDPServer udpServer = null;
    OpaAuth authVerifier;
    int tcp_keepalive_millis = 3600000;    // tcp-keepalive span
    public final static int TCPSVC = 0;
    public final static int UDPSVC = 1;
		
	public Svc(int _prog, int _vers)
	{
		prog = _prog;
		vers = _vers;
	}
	
	public void setKeepAliveTime(int millis)
	{
		tcp_keepalive_millis = millis;
	}
	
	public int getKeepAliveTime()
	{
		// Zero or negative keep-alive values fall back to 3,600,000 ms, one hour, the same as the
		// initial value.
		return tcp_keepalive_millis > 0 ? tcp_keepalive_millis : 60 * 60 * 1000;
	}
	
	/**
	 * Server user must supply an implementation
	 * @param proc RPC procedure id
	 * @param in input arguments
 	 * @return result of RPC call
 	 * @throws XDRError
 	 */
	public abstract XDT proc_call(int proc, XDR in)
	  throws XDRError;
	
	public XDT getAsyncReply(int xid)
	{
		return null;
	}

    /**
     * The default ignores its arguments and returns a new OpaAuth.
     */
    public OpaAuth auth(int prog, OpaAuth cred, OpaAuth verf, String host)
      throws rpc_err
    {
        OpaAuth ret = new OpaAuth();
        
        return ret;
    }
	
	/**
	 * Create a server
     * 
	 * @param port port for the socket
	 * @param sock_type either TCPSVC or UDPSVC
	 * @return specialized Server for the svc proto
	 * @throws rpc_err
	 */
	public Server svc_create(int port, int sock_type)
	   throws rpc_err
	{
		// An unknown sock_type creates nothing and returns null; a repeated call replaces the
		// stored server.
		switch(sock_type)
		{
			case TCPSVC:
				tcpServer = new TCPServer(port, this);
				return tcpServer;
			case UDPSVC:
				udpServer = new UDPServer(port, this);
				return udpServer;
		}
		return null;
	}
     
    /**
     * Create a TCP server on an existing server socket
     * 
     * @param sock the server socket connection
     * @return the TCP Server for the svc
     * @throws rpc_err
     */
    public Server svc_tcp_sock_create(ServerSocketConnection sock)
       throws rpc_err
    {
		// This also replaces any TCP server created earlier.
		tcpServer = new TCPServer(sock, this);
		return tcpServer;
    }

	/**
	 * Get a UDP or TCP server for the svc
     * 
	 * @param sock_type either TCPSVC or UDPSVC
	 * @return the server
	 */
	public Server getServer(int sock_type)
	{
		switch(sock_type)
		{
			case TCPSVC:
				return tcpServer;
			case UDPSVC:
				return udpServer;
		}
		return null;
	}
	
	/**
	 * Register the RPC server
     * 
	 * @param sock_type either TCPSVC or UDPSVC
	 * @return true if successful, false otherwise
	 * @throws rpc_err
	 */
	public boolean svc_reg(int sock_type)
	   throws rpc_err
	{
		switch(sock_type)
		{
			case TCPSVC:
				if (tcpServer != null)
					return tcpServer.register();
				break;
			case UDPSVC:
				if (udpServer != null)
					return udpServer.register();		
		}
		return false;
	}
	
	/**
	 * Undo the registration
	 * 
	 * @return true if successful, false otherwise
	 * @throws rpc_err
	 */
	public boolean svc_unreg()
	   throws rpc_err
	{
		if (tcpServer != null)
			return tcpServer.unregister();
		if (udpServer != null)
			return udpServer.unregister();
		return false;
	}

	/**
	 * Running the services
	 * 
	 * @throws rpc_err
	 */
	public void svc_run()
		throws rpc_err
	{
		// Both servers are started on their own threads and this method returns at once.
		if (tcpServer != null)
			(new Thread(tcpServer)).start();
		if (udpServer != null)
			(new Thread(udpServer)).start();
	}
	
	/// <summary>
	/// Runs the tcp and udp server at specific ports. Note
	/// that any negative number here will make the run
	/// ignore the particular service (TCP or UDP)
	/// </summary>
	/// <param name="tcp_port">port for tcp service, -1 means
	/// ignore this protocol</param>
	/// <param name="udp_port">port for udp service or -1 means
	/// ignore this protocol</param>
	public void run(int tcp_port, int udp_port)
		throws rpc_err
	{
		// A negative port skips that protocol; zero lets the system pick a free port.
		if (tcp_port >= 0)
			svc_create(tcp_port, TCPSVC);
		if (udp_port >= 0)
			svc_create(udp_port, UDPSVC);
		if (tcpServer != null)
			(new Thread(tcpServer)).start();
		// The UDP server runs on the calling thread, and its run() loops forever, so this call
		// does not return while it serves.
		if (udpServer != null)
			udpServer.run();
	}
	
	public void run()
		throws rpc_err
	{
		// Both servers bind system-chosen ports, which can be read back through Server.getPort().
		svc_create(0, TCPSVC);
		svc_create(0, UDPSVC);
		if (tcpServer != null)
			(new Thread(tcpServer)).start();
		udpServer.run();
	}
	
	
}
