/*
 * Opens a server socket, or wraps one given, and records its bound local port and the TCP protocol
 * so register() can publish them to the port mapper; run() then accepts connections without end
 * and hands each to a TcpRequestHandler on its own thread.
 */
package zalraria.ORPC;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * TCP server for RPC procedure calls
 *
 */
public class TCPServer
	extends Server
{
	ServerSocketConnection serverSocket;

	public TCPServer(int port, Svc _svc)
	   throws rpc_err
	{
		try
		{
            if (port > 0)
	            serverSocket = (ServerSocketConnection)Connector.open("socket://:" + port);
            else
                serverSocket = (ServerSocketConnection)Connector.open("socket://");
			this.port = serverSocket.getLocalPort();
		}
		catch(IOException e)
		{
			throw new rpc_err(rpc_err.RPC_SYSTEMERROR, e);
		}
		svc = _svc;
		proto = InetRPCClient.IPPROTO_TCP;
	}
	
	public TCPServer(ServerSocketConnection sock, Svc _svc)
	   throws rpc_err
	{
		if (sock == null)
			throw new rpc_err(rpc_err.RPC_CANTRECV, null);
		try
		{
			serverSocket = sock;
			port = serverSocket.getLocalPort();
		}
		catch(Exception e)
		{
			throw new rpc_err(rpc_err.RPC_SYSTEMERROR, e);
		}
		svc = _svc;
		proto = InetRPCClient.IPPROTO_TCP;
	}
	
	public void run()
	{
		SocketConnection s;
		
		try
		{
			System.out.println("Server running at " +
				serverSocket.getLocalAddress() + ":" +
				serverSocket.getLocalPort());
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		// The loop never exits; an accept failure is printed and accepting goes on.
		while(true)
		{
			try
			{
				s = (SocketConnection)serverSocket.acceptAndOpen();
				// One thread per connection keeps a slow client from blocking later accepts.
				Thread th = new Thread(new TcpRequestHandler(s, this));
				th.start();
			}
			catch(Exception e)
			{
				if (rpc_err.debug)
					e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	}
}
