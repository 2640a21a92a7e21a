package zalraria.ORPC;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.UDPDatagramConnection;

/// <summary>
/// This is the UDP server. Serves UDP procedure calling
/// requests
/// </summary>
/// 
public class UDPServer
	extends Server
{
	UDPDatagramConnection datagramConnection;

	public UDPServer(int server_port, Svc _svc)
	    throws rpc_err
	{
		try
		{
            if (server_port > 0)
			    datagramConnection = (UDPDatagramConnection)Connector.open("datagram://:" + server_port);
            else
                datagramConnection = (UDPDatagramConnection)Connector.open("datagram://");
            port = datagramConnection.getLocalPort();
		}
		catch(IOException e)
		{
			throw new rpc_err(rpc_err.RPC_SYSTEMERROR, e);
		}
		svc = _svc;
		proto = InetRPCClient.IPPROTO_UDP;
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				// Requests are handled one after another on this thread. A failure is printed only
				// in debug mode, and the loop goes on; a failed receive ends the handler and this
				// server.
				new UdpRequestHandler(datagramConnection, this).run();
				return;
			}
			catch(Exception e)
			{
				if (rpc_err.debug)
					e.printStackTrace();
			}
		}
	}
}
