package zalraria.ORPC;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

public class ClientUDP extends InetRPCClient
{
    /**
     * Leaves the client unconnected with no server set.
     */
    public ClientUDP()
    {
	protocol = IPPROTO_UDP;
	connected = false;
    }

    /**
     * Creates a new ClientUDP instance given the info to
     * make a connection to the server.
     *
     * @param server The name of the RPC Server
     */
    public ClientUDP(String server, int program, int version, int port)
							throws rpc_err
    {
	super(server, IPPROTO_UDP, port, program, version);
    }

    public ClientUDP(String server, int program, int version) throws rpc_err
    {
	super(server, IPPROTO_UDP, 0, program, version);
    }
    
    /**
     * Values of zero or less are ignored. The previous value is always returned.
     */
    public int setRetryTimeout(int msec) {
	int old = retryTimeout;
	if (msec > 0)
	    retryTimeout = msec;
	return old;
    }
    
    public synchronized boolean connect() throws rpc_err
    {
	// A second connect keeps the existing connection and codecs.
	if (connected)
	    return false;
	String host_url =
	    "datagram://" + server_name + ":" + serverPort;
	try {
	    datagramConn =
		(UDPDatagramConnection)Connector.open(host_url);
	    // Both buffers are sized to the largest datagram the connection allows.
	    decoder =
		new MemoryXdr(datagramConn.getMaximumLength());
	    encoder = new MemoryXdr();
	    encoder.create_encode(datagramConn.getMaximumLength());
	} catch (IOException x) {
	    throw new rpc_err(rpc_err.RPC_UNKNOWNHOST, x);
	}
	
	connected = true;

	return true;
    }

    //
    // Call method
    //
    public synchronized void call(int what, XDT a, XDT r) throws rpc_err {
	// Encode the header and the data
	RpcCall callHeader =
	    new RpcCall(nextXid(), programNumber,
			     versionNumber, what);
	byte[] data;
	try {
	    encoder.beginStream();
	    callHeader.cred = cl_auth.getCred();
	    callHeader.verf = cl_auth.getVerf();
	    callHeader.xdr(encoder);
	    a.xdr(encoder);
	    data = encoder.getdata();
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTENCODEARGS, x);
	}

	// Send the data, resending until a matching reply arrives or the timeout passes

	boolean success = false;
	RpcReply reply = new RpcReply();
	long start_time =
	    System.currentTimeMillis();
	// The same bytes are resent until a reply with this call's xid arrives or timeout ms have
	// passed since the first send. Each send waits retryTimeout ms for its reply; then a timer
	// closes the connection, which ends the receive, and the call goes on over a new one. Time
	// is checked only between attempts, so a call can run past timeout by up to retryTimeout.
	// A reply to another call loops again; this call's reply ends the loop, and checkReply
	// throws its error status. I/O and XDR errors abort at once.
	while (System.currentTimeMillis() - start_time < timeout &&
		    !success) {
	    try {
		sendDatagram = datagramConn.newDatagram(data, data.length);
		datagramConn.send(sendDatagram);
	    } catch (IOException x) {
		throw new rpc_err(rpc_err.RPC_CANTSEND, x);
	    }

	    // Receive response from the server

	    final UDPDatagramConnection conn = datagramConn;
	    TimerTask retry = new TimerTask() {
		public void run() {
		    try {
			conn.close();
		    } catch (IOException x) {
		    }
		}
	    };
	    Timer retryTimer = new Timer();
	    retryTimer.schedule(retry, retryTimeout);
	    try {
		receiveDatagram =
		    datagramConn.newDatagram(datagramConn.getMaximumLength());
		datagramConn.receive(receiveDatagram);
		decoder.create_decode(receiveDatagram.getData());
		reply.xdr(decoder);
		success = reply.xid == callHeader.xid;
	    } catch (IOException x) {
		if (retry.cancel())
		    throw new rpc_err(rpc_err.RPC_CANTRECV, x);
	    } catch (XDRError x) {
		throw new rpc_err(rpc_err.RPC_CANTRECV, x);
	    } finally {
		retryTimer.cancel();
	    }
	    // The timer has closed the connection: a new one keeps the reply just decoded.
	    if (!retry.cancel()) {
		MemoryXdr received = decoder;
		connected = false;
		connect();
		decoder = received;
	    }
	}

	// Running out of time without a matching reply throws rpc_err 5.
	if (!success) {
	    throw new rpc_err(rpc_err.RPC_TIMEDOUT, null);
	}
	checkReply(reply, callHeader.xid);

	// Decode the data

	try {
	    r.xdr(decoder);
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTDECODERES, x);
	}

	return ;
    }

    //
    // Close the connection to the server
    //
    public boolean close() {
	// connected is cleared first, and close reports true even if the datagram connection fails to
	// close.
	connected = false;
	
	try {
	    datagramConn.close();
	} catch (IOException x) {
	    return true;
	}
	
	return true;
    }
    

    static final int UDPMSGSIZE = 8800;
    
    //
    //
    // Data members
    //
    //
    int retryTimeout = 5000;
    UDPDatagramConnection datagramConn;
    Datagram sendDatagram;
    Datagram receiveDatagram;
    MemoryXdr encoder;
    MemoryXdr decoder;
}
