/*
 * Checks the rstat version 3 client against rpc.rstatd on this machine. Then it serves a Skeleton
 * subclass over TCP only and reads its fixed figures back through the same client.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import zalraria.ORPC.Svc;
import zalraria.ORPC.rpc_err;

/** The rstat client against rpc.rstatd, and the rstat server skeleton. */
public class RstatTest {
    @Test
    public void statisticsFromRstatd() throws rpc_err {
	rstatprog_3_cln c = new rstatprog_3_cln("localhost", "udp");
	statstime s = c.RSTATPROC_STATS();
	long now = System.currentTimeMillis() / 1000;
	// Times must be within a minute of this host's clock, with the boot time before it.
	assertTrue(Math.abs(now - s.curtime.tv_sec) < 60);
	assertTrue(s.boottime.tv_sec > 0 && s.boottime.tv_sec < s.curtime.tv_sec);
	assertTrue(s.cp_time[0] + s.cp_time[1] + s.cp_time[2] + s.cp_time[3] > 0);
	c.RSTATPROC_HAVEDISK();
	c.close();
    }

    static class Skeleton extends rstatprog_3_svcb {
	Skeleton() {
	    super(0x20000301, 3);
	}

	public statstime RSTATPROC_STATS() {
	    statstime s = new statstime();
	    s.cp_time[3] = 77;
	    s.dk_xfer[2] = 5;
	    s.curtime.tv_sec = 12345;
	    s.if_opackets = 9;
	    return s;
	}

	public int RSTATPROC_HAVEDISK() {
	    return 1;
	}
    }

    @Test
    public void skeletonAnswers() throws Exception {
	Skeleton svc = new Skeleton();
	// A UDP port of -1 leaves UDP out, so only a TCP server exists.
	svc.run(EchoSvc.freePort(), -1);
	assertNull(svc.getServer(Svc.UDPSVC));
	svc.svc_unreg(); // left by an aborted run
	assertTrue(svc.svc_reg(Svc.TCPSVC));
	try {
	    // This constructor names the Skeleton's own program and version.
	    rstatprog_3_cln c = new rstatprog_3_cln("localhost", 0x20000301, 3, "tcp");
	    statstime s = c.RSTATPROC_STATS();
	    assertEquals(77, s.cp_time[3]);
	    assertEquals(5, s.dk_xfer[2]);
	    assertEquals(12345, s.curtime.tv_sec);
	    assertEquals(9, s.if_opackets);
	    assertEquals(1, c.RSTATPROC_HAVEDISK());
	    c.close();
	} finally {
	    svc.svc_unreg();
	}
    }
}
