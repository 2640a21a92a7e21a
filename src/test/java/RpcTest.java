import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import zalraria.ORPC.*;

/** Calls over UDP and TCP to a program served by the library, and their error replies. */
public class RpcTest {
    static final int PROG = 0x20000101;
    static EchoSvc svc;
    static int tcp, udp;

    @BeforeClass
    public static void serve() throws Exception {
	svc = EchoSvc.serve(PROG);
	tcp = svc.getServer(Svc.TCPSVC).getPort();
	udp = svc.getServer(Svc.UDPSVC).getPort();
    }

    static byte[] bytes(int n) {
	byte[] b = new byte[n];
	for (int i = 0; i < n; i++)
	    b[i] = (byte) (i * 7);
	return b;
    }

    static byte[] echo(ClientGeneric c, byte[] data) throws rpc_err {
	XDTbytes r = new XDTbytes(null, Integer.MAX_VALUE);
	c.call(EchoSvc.ECHO, new XDTbytes(data, data.length), r);
	return r.value;
    }

    static int status(ClientGeneric c, int proc) {
	try {
	    c.call(proc, new XDTvoid(), new XDTvoid());
	} catch (rpc_err e) {
	    return e.status;
	}
	return 0;
    }

    @Test
    public void udpCallOnGivenPort() throws rpc_err {
	ClientGeneric c = new ClientGeneric("localhost", "udp", udp, PROG, 1);
	c.call_proc0();
	assertArrayEquals(bytes(100), echo(c, bytes(100)));
	c.close();
    }

    @Test
    public void tcpCallInSeveralFragments() throws rpc_err {
	ClientGeneric c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	assertArrayEquals(bytes(5000), echo(c, bytes(5000)));
	assertArrayEquals(bytes(3), echo(c, bytes(3)));
	c.close();
    }

    @Test
    public void tcpCallOnOpenSocket() throws Exception {
	SocketConnection s = (SocketConnection) Connector.open("socket://localhost:" + tcp);
	ClientTCP c = new ClientTCP(s, PROG, 1);
	XDTbytes r = new XDTbytes(null, 100);
	c.call(EchoSvc.ECHO, new XDTbytes(bytes(9), 9), r);
	assertArrayEquals(bytes(9), r.value);
	c.close();
    }

    @Test
    public void serveOnOpenServerSocket() throws Exception {
	int port = EchoSvc.freePort();
	EchoSvc s = new EchoSvc(PROG + 2);
	assertEquals(port, s.svc_tcp_sock_create(
	    (ServerSocketConnection) Connector.open("socket://:" + port)).getPort());
	s.svc_run();
	new ClientGeneric("localhost", "tcp", port, PROG + 2, 1).call_proc0();
    }

    @Test
    public void errorRepliesReachTheCaller() throws rpc_err {
	assertEquals(rpc_err.RPC_PROGUNAVAIL,
		     status(new ClientGeneric("localhost", "tcp", tcp, PROG + 1, 1), 0));
	assertEquals(rpc_err.RPC_PROGVERSMISMATCH,
		     status(new ClientGeneric("localhost", "tcp", tcp, PROG, 2), 0));
	ClientGeneric c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	assertEquals(rpc_err.RPC_PROCUNAVAIL, status(c, 7));
	c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	assertEquals(rpc_err.RPC_CANTDECODEARGS, status(c, EchoSvc.ECHO));
	// over UDP this call's error reply ends it at once, with its own status
	c = new ClientGeneric("localhost", "udp", udp, PROG, 1);
	long start = System.currentTimeMillis();
	assertEquals(rpc_err.RPC_PROCUNAVAIL, status(c, 7));
	assertTrue(System.currentTimeMillis() - start < RPCClient.RPC_TIMEOUT);
    }

    @Test
    public void credentialReachesServerAuth() throws rpc_err {
	ClientGeneric c = new ClientGeneric("localhost", "udp", udp, PROG, 1);
	Auth a = new Auth();
	a.cred.flavor = 1;
	a.cred.body = bytes(20);
	c.setAuth(a);
	assertSame(a, c.getAuth());
	c.call_proc0();
	assertEquals(1, svc.credFlavor);
	assertArrayEquals(bytes(20), svc.credBody);

	c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	a = new Auth();
	a.cred.flavor = EchoSvc.DENIED;
	c.setAuth(a);
	assertEquals(rpc_err.RPC_AUTHERROR, status(c, 0));
    }

    @Test
    public void asyncReplyIsWhatTheCallerGets() throws rpc_err {
	for (String proto : new String[] { "udp", "tcp" }) {
	    ClientGeneric c = new ClientGeneric("localhost", proto,
						proto.equals("udp") ? udp : tcp, PROG, 1);
	    XDTint r = new XDTint();
	    c.call(EchoSvc.ASYNC, new XDTvoid(), r);
	    assertEquals(EchoSvc.ASYNC_ANSWER, r.value);
	    c.close();
	}
    }

    @Test
    public void udpCallTimesOutPastOtherReplies() throws Exception {
	// a peer that answers every call with another call's xid
	DatagramSocket peer = new DatagramSocket();
	Thread t = new Thread(() -> {
	    byte[] buf = new byte[9000];
	    try {
		while (true) {
		    DatagramPacket p = new DatagramPacket(buf, buf.length);
		    peer.receive(p);
		    ByteBuffer b = ByteBuffer.allocate(24);
		    b.putInt(ByteBuffer.wrap(buf).getInt() + 1).putInt(1).putInt(0);
		    b.putInt(0).putInt(0).putInt(0);
		    peer.send(new DatagramPacket(b.array(), 24, p.getSocketAddress()));
		}
	    } catch (Exception e) { }
	});
	t.setDaemon(true);
	t.start();
	ClientGeneric c = new ClientGeneric("localhost", "udp", peer.getLocalPort(), PROG, 1);
	c.setTimeout(300);
	assertEquals(rpc_err.RPC_TIMEDOUT, status(c, 0));
	peer.close();
    }

    @Test
    public void clientErrors() throws rpc_err {
	try {
	    new ClientGeneric("localhost", PROG, 1, "sctp");
	    fail();
	} catch (rpc_err e) {
	    assertEquals(rpc_err.RPC_UNKNOWNPROTO, e.status);
	}
	try {
	    new ClientGeneric("localhost", 0x2000ffff, 1, "udp");
	    fail();
	} catch (rpc_err e) {
	    assertEquals(rpc_err.RPC_PROGNOTREGISTERED, e.status);
	    assertEquals("RPC: Program not registered", e.toString());
	}
	rpc_err e = new rpc_err(rpc_err.RPC_PROGVERSMISMATCH, null);
	e.low = 1;
	e.high = 3;
	assertEquals("RPC: Program/version mismatch; low version = 1, high version = 3",
		     e.toString());
	e = new rpc_err(rpc_err.RPC_AUTHERROR, null);
	e.re_why = rpc_err.AUTH_BADCRED;
	assertEquals("Invalid client credential", e.toString());
	assertEquals("Unknown", e.sperrno(18));
    }
}
