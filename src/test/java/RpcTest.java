/*
 * Exercises the library's clients and servers against EchoSvc over UDP and TCP on this machine. It
 * covers echo calls small and large, sockets the test opened itself, each kind of error reply,
 * credentials, async replies, and a UDP server ending when its connection closes. Raw sockets send
 * hand-built messages to check record marks and version mismatch replies, and a fake peer checks
 * the client's UDP timeout and resend. serve runs once before all tests, and they share its
 * EchoSvc on the static ports tcp and udp.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.io.DatagramConnection;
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

    /**
     * Byte i is i*7 cut to 8 bits, so bytes(3) is 0, 7, 14.
     */
    static byte[] bytes(int n) {
	byte[] b = new byte[n];
	for (int i = 0; i < n; i++)
	    b[i] = (byte) (i * 7);
	return b;
    }

    /**
     * The reply limit is Integer.MAX_VALUE, so no echoed length is refused.
     */
    static byte[] echo(ClientGeneric c, byte[] data) throws rpc_err {
	XDTbytes r = new XDTbytes(null, Integer.MAX_VALUE);
	c.call(EchoSvc.ECHO, new XDTbytes(data, data.length), r);
	return r.value;
    }

    /**
     * The rpc_err status a void call to proc ends with, or 0 if it succeeds.
     */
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
	// A second call follows the 5000-byte one on the same client.
	assertArrayEquals(bytes(5000), echo(c, bytes(5000)));
	assertArrayEquals(bytes(3), echo(c, bytes(3)));
	c.close();
    }

    @Test
    public void tcpCallOnOpenSocket() throws Exception {
	// The test opens the socket itself, and ClientTCP calls over it.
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
	// svc_tcp_sock_create serves on an already opened server socket and reports its port.
	assertEquals(port, s.svc_tcp_sock_create(
	    (ServerSocketConnection) Connector.open("socket://:" + port)).getPort());
	s.svc_run();
	new ClientGeneric("localhost", "tcp", port, PROG + 2, 1).call_proc0();
    }

    @Test
    public void errorRepliesReachTheCaller() throws rpc_err {
	// A program that isn't served and a version that isn't served give different errors.
	assertEquals(rpc_err.RPC_PROGUNAVAIL,
		     status(new ClientGeneric("localhost", "tcp", tcp, PROG + 1, 1), 0));
	assertEquals(rpc_err.RPC_PROGVERSMISMATCH,
		     status(new ClientGeneric("localhost", "tcp", tcp, PROG, 2), 0));
	ClientGeneric c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	assertEquals(rpc_err.RPC_PROCUNAVAIL, status(c, 7));
	c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	// A void argument where ECHO expects bytes can't be decoded by the server.
	assertEquals(rpc_err.RPC_CANTDECODEARGS, status(c, EchoSvc.ECHO));
	// over UDP this call's error reply ends it at once, with its own status
	c = new ClientGeneric("localhost", "udp", udp, PROG, 1);
	long start = System.currentTimeMillis();
	assertEquals(rpc_err.RPC_PROCUNAVAIL, status(c, 7));
	// The UDP client must stop at the error reply, not wait out RPC_TIMEOUT.
	assertTrue(System.currentTimeMillis() - start < RPCClient.RPC_TIMEOUT);
    }

    @Test
    public void credentialReachesServerAuth() throws rpc_err {
	ClientGeneric c = new ClientGeneric("localhost", "udp", udp, PROG, 1);
	Auth a = new Auth();
	// EchoSvc.auth saves what arrives into credFlavor and credBody, so flavor 1 and the 20-byte
	// body can be compared.
	a.cred.flavor = 1;
	a.cred.body = bytes(20);
	c.setAuth(a);
	assertSame(a, c.getAuth());
	c.call_proc0();
	assertEquals(1, svc.credFlavor);
	assertArrayEquals(bytes(20), svc.credBody);

	c = new ClientGeneric("localhost", "tcp", tcp, PROG, 1);
	a = new Auth();
	// EchoSvc.auth throws RPC_AUTHERROR for this flavor, and the client must see that status.
	a.cred.flavor = EchoSvc.DENIED;
	c.setAuth(a);
	assertEquals(rpc_err.RPC_AUTHERROR, status(c, 0));
    }

    @Test
    public void asyncReplyIsWhatTheCallerGets() throws rpc_err {
	// ASYNC itself returns 0, but getAsyncReply's 42 is what must arrive.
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
    public void udpServerEndsWhenItsConnectionFails() throws Exception {
	EchoSvc s = new EchoSvc(PROG + 3);
	Server u = s.svc_create(EchoSvc.freePort(), Svc.UDPSVC);
	Thread t = new Thread(u);
	t.start();
	new ClientGeneric("localhost", "udp", u.getPort(), PROG + 3, 1).call_proc0();
	// Reflection closes the UDP server's connection from outside, and its thread must end within 2
	// seconds.
	Field f = UDPServer.class.getDeclaredField("datagramConnection");
	f.setAccessible(true);
	((DatagramConnection) f.get(u)).close();
	t.join(2000);
	assertFalse(t.isAlive());
    }

    /** A peer that leaves the first drop calls unanswered and answers the rest with xid + shift. */
    static DatagramSocket peer(int drop, int shift) throws Exception {
	DatagramSocket peer = new DatagramSocket();
	Thread t = new Thread(() -> {
	    byte[] buf = new byte[9000];
	    try {
		// n counts calls received, and the first drop go unanswered.
		for (int n = 0; true; n++) {
		    DatagramPacket p = new DatagramPacket(buf, buf.length);
		    peer.receive(p);
		    if (n < drop)
			continue;
		    ByteBuffer b = ByteBuffer.allocate(24);
		    // A 24-byte success reply: xid plus shift, REPLY (1), accepted (0), AUTH_NONE verifier
		    // with empty body, SUCCESS (0), and no result.
		    b.putInt(ByteBuffer.wrap(buf).getInt() + shift).putInt(1).putInt(0);
		    b.putInt(0).putInt(0).putInt(0);
		    peer.send(new DatagramPacket(b.array(), 24, p.getSocketAddress()));
		}
	    } catch (Exception e) { }
	});
	t.setDaemon(true);
	t.start();
	return peer;
    }

    @Test
    public void udpCallTimesOutPastOtherReplies() throws Exception {
	// Every reply's xid is one too high, so the client passes over them all and times out after
	// 300 ms.
	DatagramSocket peer = peer(0, 1);
	ClientGeneric c = new ClientGeneric("localhost", "udp", peer.getLocalPort(), PROG, 1);
	c.setTimeout(300);
	assertEquals(rpc_err.RPC_TIMEDOUT, status(c, 0));
	peer.close();
    }

    @Test(timeout = 10000)
    public void udpCallIsSentAgainWhenNoReplyComes() throws Exception {
	// The first call is dropped, so only a resend after 200 ms is answered; the 10-second limit
	// catches a client that never resends.
	DatagramSocket peer = peer(1, 0);
	ClientUDP c = new ClientUDP("localhost", PROG, 1, peer.getLocalPort());
	c.setRetryTimeout(200);
	c.call_proc0();
	c.close();
	peer.close();
    }

    /** A call of ECHO, version vers, with the bytes 1, 2, 3, 4. */
    static byte[] echoCall(int vers) {
	// Holds xid 7, CALL (0), RPC version 2, PROG, vers, ECHO, and four zeros for the AUTH_NONE
	// credential and verifier. Opaque length 4 and the bytes follow, 48 bytes in all.
	ByteBuffer c = ByteBuffer.allocate(48);
	c.putInt(7).putInt(0).putInt(2).putInt(PROG).putInt(vers).putInt(EchoSvc.ECHO);
	c.putInt(0).putInt(0).putInt(0).putInt(0).putInt(4).putInt(0x01020304);
	return c.array();
    }

    /** Sends echoCall(vers) as a record, its first split bytes apart; returns the reply's record. */
    static byte[] tcpCall(int vers, int split) throws Exception {
	// Mark 0x80000030 sets the last-fragment bit with length 48, so with the call there are 52
	// bytes.
	byte[] c = ByteBuffer.allocate(52).putInt(0x80000030).put(echoCall(vers)).array();
	try (Socket s = new Socket("localhost", tcp)) {
	    s.setTcpNoDelay(true);
	    // No-delay plus a 200 ms pause sends the two pieces apart, so the server must join them.
	    s.getOutputStream().write(c, 0, split);
	    Thread.sleep(200);
	    s.getOutputStream().write(c, split, 52 - split);
	    DataInputStream in = new DataInputStream(s.getInputStream());
	    // Clearing the mark's high bit leaves the reply's length; only one fragment is read.
	    byte[] r = new byte[in.readInt() & 0x7fffffff];
	    in.readFully(r);
	    return r;
	}
    }

    @Test
    public void recordMarkInPieces() throws Exception {
	// The split falls inside the record mark. The 32-byte reply has a 24-byte header, the opaque
	// length at 24 and the echoed bytes at 28.
	ByteBuffer r = ByteBuffer.wrap(tcpCall(1, 2));
	assertEquals(32, r.capacity());
	assertEquals(0x01020304, r.getInt(28));
    }

    @Test
    public void mismatchedCallIsAnsweredWithoutRunning() throws Exception {
	// the mismatch header alone, with versions 1 to 1, and no echoed bytes after it
	byte[] want = ByteBuffer.allocate(32).putInt(7).putInt(1).putInt(0).putInt(0).putInt(0)
	    .putInt(2).putInt(1).putInt(1).array();
	// Version 2 is sent whole, and TCP then UDP must give the same reply: PROG_MISMATCH (2) with
	// low and high version 1.
	assertArrayEquals(want, tcpCall(2, 52));
	try (DatagramSocket d = new DatagramSocket()) {
	    d.setSoTimeout(3000);
	    d.send(new DatagramPacket(echoCall(2), 48, InetAddress.getLoopbackAddress(), udp));
	    DatagramPacket p = new DatagramPacket(new byte[100], 100);
	    d.receive(p);
	    assertArrayEquals(want, Arrays.copyOf(p.getData(), p.getLength()));
	}
    }

    @Test
    public void clientErrors() throws rpc_err {
	try {
	    // An unknown protocol name fails in the constructor, and so does a program the port mapper
	    // doesn't know.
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
	// The message takes its versions from low and high.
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
