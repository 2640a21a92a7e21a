/*
 * Captures System.out around two port mapper lookups. The output must be exactly one copy of the
 * notice from rpc_err.getLicensee and a line separator.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import zalraria.ORPC.Pmap;
import zalraria.ORPC.RPCClient;
import zalraria.ORPC.rpc_err;

/** The trial notice is printed once, at the first call; no licence is in force. */
public class TrialNoticeTest {
    @Test
    public void noticePrintedOnce() throws rpc_err {
	PrintStream out = System.out;
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	System.setOut(new PrintStream(b, true));
	try {
	    Pmap.getPort("localhost", Pmap.PMAPPROG, Pmap.PMAPVERS, RPCClient.IPPROTO_UDP);
	    Pmap.getPort("localhost", Pmap.PMAPPROG, Pmap.PMAPVERS, RPCClient.IPPROTO_UDP);
	} finally {
	    // Restored in finally so output isn't lost if a lookup throws.
	    System.setOut(out);
	}
	String notice = rpc_err.getLicensee();
	assertTrue(notice.contains("demo, not distributable"));
	assertEquals(notice + System.lineSeparator(), b.toString());
    }
}
