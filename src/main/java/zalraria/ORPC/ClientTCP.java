package zalraria.ORPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class ClientTCP extends InetRPCClient
{    
    /**
     * Creates a new ClientTCP instance given the info to
     * make a connection to the server.
     *
     * @param server The name of the RPC Server
     */
    public ClientTCP(String server, int program, int version, int port)
								throws rpc_err
    {
	// The constructor without a port passes 0.
	super(server, IPPROTO_TCP, port, program, version);
    }

    public ClientTCP(String server, int program, int version) throws rpc_err
    {
	super(server, IPPROTO_TCP, 0, program, version);
    }

    /**
     * Wraps an already open socket. Streams and codecs are set up at once, so connected is true
     * without calling connect.
     */
    public ClientTCP(SocketConnection s, int program, int version)
			throws rpc_err {
	socket = s;
	try {
	    outStream = socket.openOutputStream();
	    inStream = socket.openInputStream();
	} catch (Exception x) {
	    throw new rpc_err(rpc_err.RPC_SYSTEMERROR, x);
	}
	decoder = new TcpRecordXdr();
	decoder.create_decode(inStream);

	encoder = new TcpRecordXdr();
	encoder.create_encode(outStream);
	programNumber = program;
	versionNumber = version;
	connected = true;
    }
    
    public synchronized boolean connect() throws rpc_err {
	String host_url =
	    "socket://" + server_name + ":" + serverPort;
	try {
	    socket = (SocketConnection)Connector.open(host_url);
	    // DELAY 0 turns off Nagle buffering so small record writes are sent immediately.
	    socket.setSocketOption(SocketConnection.DELAY,
				    0);
	    outStream = socket.openOutputStream();
	    inStream = socket.openInputStream();
	} catch (Exception x) {
	    throw new rpc_err(rpc_err.RPC_SYSTEMERROR, x);
	}

	decoder = new TcpRecordXdr();
	decoder.create_decode(inStream);

	encoder = new TcpRecordXdr();
	encoder.create_encode(outStream);

	connected = true;

	return true;
    }

    public SocketConnection getSocket() {
	return socket;
    }

    //
    // Call method
    //
    public synchronized void call(int what, XDT a, XDT r) throws rpc_err {
	// The header is kept in a field, and its xid is what checkReply compares the reply against.
	callHeader = new RpcCall(nextXid(), programNumber,
			     versionNumber, what);
	// Encode the data

	try {
	    callHeader.cred = cl_auth.getCred();
	    callHeader.verf = cl_auth.getVerf();
	    callHeader.xdr(encoder);
	    a.xdr(encoder);
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTENCODEARGS, x);
	}

	// Send the data

	try {
	    // endStream on the encoder performs the send, so its failure is reported as rpc_err 3.
	    encoder.endStream();
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTSEND, x);
	}

	// Receive the response from the server

	RpcReply reply = new RpcReply();
	try {
	    // XDR errors while reading the reply header become 4. Any other exception becomes 3.
	    decoder.beginStream();
	    reply.xdr(decoder);
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTRECV, x);
	} catch (Exception x) {
	    throw new rpc_err(rpc_err.RPC_CANTSEND, x);
	}
	// A reply that fails checkReply aborts the call before the result is decoded.
	checkReply(reply, callHeader.xid);

	// Decode the data

	try {
	    r.xdr(decoder);
	    // The decoder's endStream follows the result decode, and its failure is also reported as
	    // 2.
	    decoder.endStream();
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTDECODERES, x);
	}

	return;
    }

    //
    // Close the connection to the server
    //
    public boolean close() {
	try {
	    // The streams are closed first, as they hold the connection open. If any fails to close,
	    // connected stays true and false is returned.
	    outStream.close();
	    inStream.close();
	    socket.close();
	} catch (IOException x) {
	    return false;
	}

	connected = false;
	return true;
    }

    //
    //
    // Data members
    //
    //
    SocketConnection socket;
    OutputStream outStream;
    TcpRecordXdr encoder;
    InputStream inStream;
    TcpRecordXdr decoder;
    RpcCall callHeader;
}
