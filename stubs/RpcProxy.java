/*
 * Stand-in for the RPC proxy that ClientHTTP posts its calls to, which can't be had here; not part
 * of the library. An HTTP server on this machine, on the port of the system property proxy.port
 * (8080 by default). For each POST it reads the record ClientHTTP writes (a 4-byte length, an
 * RpcTarget, the call's encoded arguments), finds the program's port with the port mapper on that
 * host, sends the call there over that protocol with AUTH_NONE, and answers with an RpcResult
 * (the xid and 0 or the rpc_err status) followed by the result's bytes as the server sent them.
 *
 * main starts it, then hands any arguments on to MicroEmulator's org.microemu.app.Main.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import zalraria.ORPC.Pmap;
import zalraria.ORPC.RPCClient;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDRIOStream;
import zalraria.ORPC.rpc_err;

public class RpcProxy {
    public static void main(String[] args) throws Exception {
	int port = Integer.getInteger("proxy.port", 8080).intValue();
	start(port);
	System.out.println("RPC proxy at http://localhost:" + port +
			   "/servlet/zalraria.ORPC.RpcProxyServlet");
	if (args.length > 0)
	    org.microemu.app.Main.main(args);
    }

    public static HttpServer start(int port) throws IOException {
	HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
	server.createContext("/", RpcProxy::handle);
	server.start();
	return server;
    }

    static void handle(HttpExchange ex) throws IOException {
	ByteArrayInputStream body = new ByteArrayInputStream(ex.getRequestBody().readAllBytes());
	XDRIOStream in = new XDRIOStream(body);
	ByteArrayOutputStream answer = new ByteArrayOutputStream();
	XDRIOStream out = new XDRIOStream(answer);
	try {
	    in.dec_int(); // record length
	    String host = in.dec_String();
	    int prog = in.dec_int(), vers = in.dec_int(), proto = in.dec_int();
	    int proc = in.dec_int(), timeout = in.dec_int(), xid = in.dec_int();
	    byte[] args = body.readAllBytes();
	    int stat = 0;
	    byte[] result = new byte[0];
	    int port = 0;
	    try {
		port = Pmap.getPort(host, prog, vers, proto);
	    } catch (rpc_err e) {
		stat = rpc_err.RPC_PMAPFAILURE;
	    }
	    if (stat == 0 && port == 0)
		stat = rpc_err.RPC_PROGNOTREGISTERED;
	    if (stat == 0) {
		byte[] call = callMessage(xid, prog, vers, proc, args);
		try {
		    byte[] reply = proto == RPCClient.IPPROTO_TCP
			? sendTcp(host, port, call, timeout)
			: sendUdp(host, port, call, timeout, xid);
		    ByteArrayInputStream r = new ByteArrayInputStream(reply);
		    stat = replyStatus(new XDRIOStream(r));
		    if (stat == 0)
			result = r.readAllBytes();
		} catch (SocketTimeoutException e) {
		    stat = rpc_err.RPC_TIMEDOUT;
		} catch (IOException e) {
		    stat = rpc_err.RPC_CANTRECV;
		}
	    }
	    out.enc_int(xid);
	    out.enc_int(stat);
	    answer.write(result);
	} catch (XDRError e) {
	    ex.sendResponseHeaders(400, -1);
	    ex.close();
	    return;
	}
	ex.sendResponseHeaders(200, answer.size());
	ex.getResponseBody().write(answer.toByteArray());
	ex.close();
    }

    static byte[] callMessage(int xid, int prog, int vers, int proc, byte[] args)
    throws XDRError {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	XDRIOStream x = new XDRIOStream(b);
	// xid, CALL, RPC version 2, prog, vers, proc, AUTH_NONE credential and verifier
	int[] header = { xid, 0, 2, prog, vers, proc, 0, 0, 0, 0 };
	for (int i = 0; i < header.length; i++)
	    x.enc_int(header[i]);
	b.write(args, 0, args.length);
	return b.toByteArray();
    }

    /** 0, or the rpc_err status of a reply that is not a success; leaves x at the result. */
    static int replyStatus(XDRIOStream x) throws XDRError {
	x.dec_int(); // xid
	x.dec_int(); // REPLY
	if (x.dec_int() != 0) // denied
	    return rpc_err.RPC_AUTHERROR;
	x.dec_int(); // verifier flavor
	x.dec_bytes(); // verifier body
	int ar_stat = x.dec_int();
	if (ar_stat == 0)
	    return 0;
	return ar_stat <= 5 ? rpc_err.RPC_PROGUNAVAIL - 1 + ar_stat : rpc_err.RPC_FAILED;
    }

    static byte[] sendUdp(String host, int port, byte[] call, int timeout, int xid)
    throws IOException {
	try (DatagramSocket s = new DatagramSocket()) {
	    s.setSoTimeout(timeout);
	    s.send(new DatagramPacket(call, call.length, InetAddress.getByName(host), port));
	    DatagramPacket p;
	    // answers to other calls are passed over
	    do {
		p = new DatagramPacket(new byte[65536], 65536);
		s.receive(p);
	    } while (p.getLength() < 4 || ByteBuffer.wrap(p.getData()).getInt() != xid);
	    return java.util.Arrays.copyOf(p.getData(), p.getLength());
	}
    }

    static byte[] sendTcp(String host, int port, byte[] call, int timeout)
    throws IOException {
	try (Socket s = new Socket(host, port)) {
	    s.setSoTimeout(timeout);
	    DataInputStream in = new DataInputStream(s.getInputStream());
	    s.getOutputStream().write(ByteBuffer.allocate(4 + call.length)
		.putInt(0x80000000 | call.length).put(call).array());
	    ByteArrayOutputStream reply = new ByteArrayOutputStream();
	    int mark;
	    // fragments until the one whose high bit marks it the last
	    do {
		mark = in.readInt();
		byte[] f = new byte[mark & 0x7fffffff];
		in.readFully(f);
		reply.write(f);
	    } while ((mark & 0x80000000) == 0);
	    return reply.toByteArray();
	}
    }
}
