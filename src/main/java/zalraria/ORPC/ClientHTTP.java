package zalraria.ORPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends each call as a single POST to the proxy URL. A new HTTP connection is opened per call, so
 * connect only prepares the encoder.
 */
public class ClientHTTP extends RPCClient
{
    /**
     * Creates a new ClientHTTP instance given the info to
     * make a connection to the server.
     *
     * @param url The URL of the RPC proxy
     */
    public ClientHTTP(String url, int program, int version) throws rpc_err {
	programNumber = program;
	versionNumber = version;
	this.url = url;
	connect();
    }

    public void setServer(String server, int protocol) throws rpc_err {
	this.protocol = protocol;
	serverName = server;
    }

    public boolean connect() {
	// A second connect returns false and keeps the existing encoder.
	if (connected)
	    return false;
	else  {
	    encoder = new MemoryXdr();
	    encoder.create_encode(1024);
	    connected = true;
	    return true;
	}
    }

    synchronized void writeRecord(OutputStream out, byte[] data)
    throws IOException
    {
	// Each record is a 4-byte length followed by the data, so 40 bytes of data go out as 44.
	byte[] buf = XDR.intToBytes(data.length);
	out.write(buf, 0, 4);
	out.write(data, 0, data.length);
	out.flush();
    }

    public synchronized void call(int what, XDT a, XDT r) throws rpc_err {
	RpcTarget callInfo = new RpcTarget(serverName, programNumber,
					       versionNumber, protocol,
					       what, timeout, nextXid());
	RpcResult replyHeader = new RpcResult();

	//
	// Encode the header and the data
	//

	byte[] data;
	try {
	    // The same encoder is reused for every call. The target header is encoded before the
	    // arguments.
	    encoder.beginStream();
	    callInfo.xdr(encoder);
	    a.xdr(encoder);
	    data = encoder.getdata();
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTENCODEARGS, x);
	}

	//
	// Send the data by making an HTTP connection to the proxy URL
	//
	HttpConnection c;
	OutputStream out = null;
	try {
	    c = (HttpConnection)Connector.open(url);
	    // Do the POST and get the header
	    c.setRequestMethod(HttpConnection.POST);
	    c.setRequestProperty("Content-Type",
					"application/octet-stream");
	    out = c.openOutputStream();
	    writeRecord(out, data);
	    int rc = c.getResponseCode();
	    // A non-200 response is turned into an IOException so the catch below reports it as
	    // rpc_err 3.
	    if (rc != HttpConnection.HTTP_OK) {
		throw new IOException("HTTP Error " + rc +
				":" + c.getResponseMessage());
	    }
	} catch (IOException x) {
	    throw new rpc_err(rpc_err.RPC_CANTSEND, x);
	}

	//
	// Now get the data
	//
	InputStream in = null;
	try {
	    in = c.openInputStream();
	} catch (IOException x) {
	    throw new rpc_err(rpc_err.RPC_CANTRECV, x);
	}

	try {
	    decoder = new XDRIOStream(in);
	    replyHeader.xdr(decoder);
	    // A reply with a different xid is rejected with 16. A nonzero rpc_stat is thrown as its
	    // own code.
	    if (replyHeader.xid != callInfo.xid)
		throw new rpc_err(rpc_err.RPC_FAILED, null);
	    if (replyHeader.rpc_stat != 0)
		throw new rpc_err(replyHeader.rpc_stat, null);
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTRECV, x);
	}

	// Decode the data
	try {
	    r.xdr(decoder);
	} catch (XDRError x) {
	    throw new rpc_err(rpc_err.RPC_CANTDECODERES, x);
	}

	//
	// Disconnect from the server
	//

	try {
	    // Streams and the connection are closed only after a successful decode, and close failures
	    // are ignored.
	    out.close();
	    in.close();
	    c.close();
	} catch (IOException x) { }

	return;
    }

    //
    // Close the connection to the server
    //
    public boolean close() {
	connected = false;
	return true;
    }
    
    //
    //
    // Data members
    //
    //
    MemoryXdr encoder;
    XDRIOStream decoder;
    String serverName;
    String url;
}
