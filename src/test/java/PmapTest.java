/*
 * Tests Pmap against the port mapper on this machine. It covers lookups, set, unset and dump for a
 * made-up program, then an EchoSvc that registers and unregisters its own transports and answers
 * an indirect call through Pmap.rmtcall. Last, Svc.run picks its own ports. ConnectorStandIn is
 * installed first, since MicroEmulator's connector can't open system-assigned ports or unconnected
 * datagram connections.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import zalraria.ORPC.*;

/** The port mapper client against rpcbind, registering served programs, and CALLIT. */
public class PmapTest {
    static final int RSTAT = 100001;

    @BeforeClass
    public static void standIn() {
	ConnectorStandIn.install();
    }

    @Test
    public void lookUpSetUnsetAndDump() throws rpc_err {
	// rstat version 3 over UDP must already be registered, and the mapper itself is found at
	// PMAPPORT over TCP.
	assertTrue(Pmap.getPort("localhost", RSTAT, 3, RPCClient.IPPROTO_UDP) > 0);
	assertEquals(Pmap.PMAPPORT,
		     new Pmap(Pmap.PMAPPROG, Pmap.PMAPVERS, RPCClient.IPPROTO_TCP, 0)
		     .getPortTCP("localhost"));

	Pmap m = new Pmap(0x20000201, 1, RPCClient.IPPROTO_UDP, 4321);
	assertTrue(m.set("localhost"));
	assertEquals(4321, Pmap.getPort("localhost", 0x20000201, 1, RPCClient.IPPROTO_UDP));
	boolean listed = false;
	// dump returns the mapper's whole list, linked by pml_next and ending in null.
	for (pmaplist n = m.dump("localhost"); n != null; n = n.pml_next) {
	    assertTrue(n.prog != 0);
	    listed |= n.prog == 0x20000201 && n.port == 4321;
	}
	assertTrue(listed);
	assertTrue(m.unset("localhost"));
	// After unset the lookup gives 0, the value for an unregistered program.
	assertEquals(0, Pmap.getPort("localhost", 0x20000201, 1, RPCClient.IPPROTO_UDP));
    }

    @Test
    public void servedProgramRegistersAndUnregisters() throws Exception {
	EchoSvc svc = EchoSvc.serve(0x20000202);
	int udp = svc.getServer(Svc.UDPSVC).getPort();
	svc.svc_unreg(); // left by an aborted run
	assertTrue(svc.svc_reg(Svc.UDPSVC));
	assertTrue(svc.svc_reg(Svc.TCPSVC));
	assertEquals(udp, Pmap.getPort("localhost", 0x20000202, 1, RPCClient.IPPROTO_UDP));
	assertEquals(svc.getServer(Svc.TCPSVC).getPort(),
		     Pmap.getPort("localhost", 0x20000202, 1, RPCClient.IPPROTO_TCP));
	new ClientGeneric("localhost", 0x20000202, 1, "udp").call_proc0();

	XDTbytes r = new XDTbytes(null, 16);
	// rmtcall returns the port the call was forwarded to, here the UDP one, and decodes the echoed
	// bytes into r.
	assertEquals(udp, Pmap.rmtcall("localhost", 0x20000202, 1, EchoSvc.ECHO,
				       new XDTbytes(new byte[] { 5, 6, 7 }, 3), r, 3000));
	assertArrayEquals(new byte[] { 5, 6, 7 }, r.value);

	assertTrue(svc.svc_unreg());
	assertEquals(0, Pmap.getPort("localhost", 0x20000202, 1, RPCClient.IPPROTO_UDP));
	assertEquals(0, Pmap.getPort("localhost", 0x20000202, 1, RPCClient.IPPROTO_TCP));
    }

    @Test
    public void runServesOnSystemChosenPorts() throws Exception {
	EchoSvc svc = new EchoSvc(0x20000203);
	// run blocks while serving, so it gets a daemon thread; its rpc_err is ignored.
	Thread t = new Thread(() -> {
	    try {
		svc.run();
	    } catch (rpc_err e) { }
	});
	t.setDaemon(true);
	t.start();
	// Waits up to 5 seconds for run to create the UDP server.
	for (int i = 0; i < 100 && svc.getServer(Svc.UDPSVC) == null; i++)
	    Thread.sleep(50);
	int tcp = svc.getServer(Svc.TCPSVC).getPort(), udp = svc.getServer(Svc.UDPSVC).getPort();
	assertTrue(tcp > 0 && udp > 0);
	new ClientGeneric("localhost", "tcp", tcp, 0x20000203, 1).call_proc0();
	new ClientGeneric("localhost", "udp", udp, 0x20000203, 1).call_proc0();
    }
}
