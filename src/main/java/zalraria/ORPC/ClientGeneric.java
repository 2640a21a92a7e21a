package zalraria.ORPC;

/**
 * Wraps one RPCClient chosen by protocol name. Most methods do nothing when no client was created.
 */
public class ClientGeneric
{
    /**
     * Creates a nil object.
     */
    public ClientGeneric()
    {
	client = null;
    }
    
    /**
     * Creates a new ClientGeneric instance given the info to
     * make a connection to the server.
     *
     * @param server The name of the RPC Server
     */
    public ClientGeneric(String server, int program, int version,
                         String protocol) throws rpc_err
    {
        // Protocol names are matched case-sensitively, and any other name throws rpc_err 17.
        if (protocol.equals("tcp"))
            client = new ClientTCP(server, program, version);
        else if (protocol.equals("udp"))
            client = new ClientUDP(server, program, version);
        else if (protocol.equals("http"))
            client = new ClientHTTP(server, program, version);
        else
            throw new rpc_err(rpc_err.RPC_UNKNOWNPROTO, null);
    }

    /**
     * Creates a new ClientGeneric instance given the info to
     * make a connection to the server.
     *
     * @param server The name of the RPC Server
     */
    public ClientGeneric(String server, String protocol,
                         int port, int program, int version)
							throws rpc_err
    {
        // Only tcp and udp take an explicit port here. Any other name, http included, throws
        // rpc_err 17.
        if (protocol.equals("tcp"))
            client = new ClientTCP(server, program, version, port);
        else if (protocol.equals("udp"))
            client = new ClientUDP(server, program, version, port);
        else
            throw new rpc_err(rpc_err.RPC_UNKNOWNPROTO, null);
    }

    /**
     * The second argument is a protocol number handed to the client, not a port.
     */
    public void setServer(String server, int protocol) throws rpc_err {
	if (client != null) {
	    client.setServer(server, protocol);
	}
    }
    
    //
    // Call procedure #0 (the void method)
    //
    public synchronized void call_proc0() throws rpc_err {
	if (client != null)
	    client.call_proc0();
    }

    //
    // Connect to the server
    //
    public boolean connect() throws rpc_err {
	if (client != null) {
	    client.connect();
	    return true;
	} else {
	    return false;
	}
    }
    
    //
    // Gets/Sets the authentication data 
    //
    public synchronized void setAuth(Auth a) {
	// setAuth and getAuth require a client; unlike the other methods, they have no null check.
	client.setAuth(a);
    }

    public Auth getAuth() {
	return client.getAuth();
    }

    
    //
    // Call using arbitrary arguments
    //
    public synchronized void call(int what, XDT a, XDT r) throws rpc_err {
	if (client != null) 
	    client.call(what, a, r);
    }

    //
    // Close the connection to the server
    //
    public boolean close() {
        // With no client, close reports success.
        if (client != null)
	    return client.close();
        else {
	     client = null;
	     return true;
	}
    }
    
    //
    //
    // Accessor functions that should be used with care
    //
    //

    public RPCClient getClient() {
	return client;
    }

    /**
     * Replaces the client without closing the previous one.
     */
    public void setClient(RPCClient c) {
	client = c;
    }

    public void setTimeout(int timeout) {
	if (client != null)
	    client.setTimeout(timeout);
    }

    //
    //
    // Data members
    //
    //
    
    RPCClient client;
}
