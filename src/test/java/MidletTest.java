import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The MIDlet in MicroEmulator's headless mode, through the proxy stand-in to rpc.rstatd. */
public class MidletTest {
    DisplayAccess display;

    /**
     * Polls every 50 ms for up to 200 tries, about 10 seconds, then fails the test.
     */
    Form waitFor(String title) throws InterruptedException {
	for (int i = 0; i < 200; i++) {
	    Displayable d = display.getCurrent();
	    if (d != null && title.equals(d.getTitle()))
		return (Form) d;
	    Thread.sleep(50);
	}
	fail("no screen " + title);
	// Not reached, since fail throws; the method still needs a return.
	return null;
    }

    /** Fires the current screen's command with this label, as its soft key does. */
    void press(String label) {
	for (Object ui : display.getCurrentUI().getCommandsUI()) {
	    Command c = ((CommandUI) ui).getCommand();
	    if (c.getLabel().equals(label)) {
		display.commandAction(c, display.getCurrent());
		return;
	    }
	}
	fail("no command " + label);
    }

    /**
     * Field 1 takes the host and field 2 the proxy URL. The test goes Back before returning the
     * text, so the next run starts from the main screen.
     */
    String statIt(String proxy) throws InterruptedException {
	Form main = waitFor("Zalraria JavaRPC");
	((TextField) main.get(1)).setString("localhost");
	((TextField) main.get(2)).setString(proxy);
	press("StatIt!");
	Form data = waitFor("System Status");
	press("Back");
	waitFor("Zalraria JavaRPC");
	return ((StringItem) data.get(0)).getText();
    }

    @Test
    public void statItShowsRstatFigures() throws Exception {
	System.setProperty("java.awt.headless", "true");
	int port = EchoSvc.freePort();
	RpcProxy.start(port);
	Headless.main(new String[] { "--appclassloader", "system", "http_client" });
	// The MIDlet starts on another thread, so this waits up to about 10 seconds for it.
	for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
	    Thread.sleep(50);
	http_client midlet = (http_client) MIDletBridge.getCurrentMIDlet();
	display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();

	String s = statIt("http://localhost:" + port + "/servlet/zalraria.ORPC.RpcProxyServlet");
	assertTrue(s, s.startsWith("rstat for localhost\nTime: "));
	assertTrue(s, s.contains("\nCPU Usage: "));
	for (int i = 0; i < 4; i++)
	    assertTrue(s, s.contains("\ndisk: " + i + " xfers:  "));
	assertTrue(s, s.endsWith("\n"));

	// No proxy listens on a fresh free port, so the call fails and the screen shows the error.
	s = statIt("http://localhost:" + EchoSvc.freePort() + "/");
	assertTrue(s, s.startsWith("Got Error"));

	press("Exit");
	assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
