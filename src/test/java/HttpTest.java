import static org.junit.Assert.*;

import org.junit.Test;

import zalraria.ORPC.*;

/** Calls over HTTP through the proxy stand-in to a program served by the library. */
public class HttpTest {
    static final int PROG = 0x20000401;

    @Test
    public void callThroughProxy() throws Exception {
	int port = EchoSvc.freePort();
	RpcProxy.start(port);
	String url = "http://localhost:" + port + "/servlet/zalraria.ORPC.RpcProxyServlet";
	EchoSvc svc = EchoSvc.serve(PROG);
	svc.svc_unreg(); // left by an aborted run
	svc.svc_reg(Svc.TCPSVC);
	svc.svc_reg(Svc.UDPSVC);
	try {
	    ClientGeneric c = new ClientGeneric(url, PROG, 1, "http");
	    byte[] data = RpcTest.bytes(3000);
	    for (int proto : new int[] { RPCClient.IPPROTO_UDP, RPCClient.IPPROTO_TCP }) {
		c.setServer("localhost", proto);
		assertArrayEquals(data, RpcTest.echo(c, data));
	    }
	    // Nothing registered this program, so the proxy's port lookup gives 0 and it answers
	    // RPC_PROGNOTREGISTERED.
	    c = new ClientGeneric(url, 0x2000ffff, 1, "http");
	    c.setServer("localhost", RPCClient.IPPROTO_UDP);
	    assertEquals(rpc_err.RPC_PROGNOTREGISTERED, RpcTest.status(c, 0));
	} finally {
	    svc.svc_unreg();
	}
    }
}
