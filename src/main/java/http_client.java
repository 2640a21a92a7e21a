/*
 * Shows a remote host's rstat statistics, fetched through an HTTP proxy, as text on the phone
 * screen. The main form holds editable host and proxy fields, and StatIt! shows a waiting form and
 * starts a worker thread that runs genDataScr. genDataScr calls rstat3, which makes the RPC with
 * rstatprog_3_cln and formats the statstime reply. The text, or the error, then appears on a new
 * form, where Back returns to the main form.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import zalraria.ORPC.RPCClient;
import zalraria.ORPC.rpc_err;

public class http_client extends MIDlet implements CommandListener {
    private Display display;
    private Form mainScr;
    private Command cmdOK;
    private Command cmdExit;
    private Command cmdRefresh;
    private String proxy_url = "http://proxy.example/servlet/zalraria.ORPC.RpcProxyServlet";
    private String rstat_host = "rstat.example";
    /**
     * Field initializers run before the constructor, so both fields start with the defaults; each
     * holds up to 80 characters, and 0 leaves the host field unconstrained.
     */
    private TextField proxy_field =
		new TextField("Proxy", proxy_url, 80, TextField.URL);
    private TextField host_field =
		new TextField("Rstat Host", rstat_host, 80, 0);
    private Form dataScr;

    public http_client() {
	display = Display.getDisplay(this);

	// Set up display screen

	mainScr = new Form("Zalraria JavaRPC");
	mainScr.append("StatIt! to make RPC");
	mainScr.append(host_field);
	mainScr.append(proxy_field);

	// Set up commands

	cmdOK = new Command("StatIt!", Command.SCREEN, 1);
	cmdExit = new Command("Exit", Command.EXIT, 2);
	mainScr.addCommand(cmdOK);
	mainScr.addCommand(cmdExit);

	mainScr.setCommandListener(this);
    }

    protected void startApp() {
	display.setCurrent(mainScr);
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean u) { }

    /**
     * Any exception from rstat3 becomes the shown text, so a data form appears even when the call
     * fails; a new form is built each time.
     */
    final void genDataScr() {
	String s;

	try {
	    s = rstat3(proxy_field.getString(),
			    host_field.getString());
	} catch (Exception x) {
	    s= "Got Error" + x.toString();
	}
	dataScr = new Form("System Status");
	Command cmdBack = new Command("Back", Command.BACK, 1);
	dataScr.addCommand(cmdBack);
	dataScr.addCommand(cmdExit);
	dataScr.setCommandListener(this);

	dataScr.append(s);
	display.setCurrent(dataScr);
	AlertType.CONFIRMATION.playSound(display);
	AlertType.INFO.playSound(display);
    }

    public void commandAction(Command c, Displayable s) {
	String label = c.getLabel();
	// Commands are matched by label, so StatIt! pressed on another form returns to the main form;
	// only Exit is matched by identity.
	if (label.equals("StatIt!")) {
	    if (s == mainScr) {
		Form f = new Form("Waiting...");
		f.append(
		    "JavaRPC J2ME is contacting " + proxy_field.getString() +
		    " to obtain stats from " +
		    host_field.getString());
		try {
		    f.append(Image.createImage("http-rstat.png"));
		} catch (Exception x) { }
		display.setCurrent(f);

		// The RPC runs off the thread that delivers commands, so the waiting form can appear while
		// the call blocks.
		Thread wt = new Thread() {
		    public void run() {
			genDataScr();
		    }
		};
		wt.start();
	    } else {
		display.setCurrent(mainScr);
	    }
	} else if (label.equals("Back")) {
	    display.setCurrent(mainScr);
	} else if (c == cmdExit) {
	    destroyApp(false);
	    notifyDestroyed();
	}
    }

    //
    // Client code for rstat3
    //

    static Calendar unixtime(long v) {
	// v is a long, so the millisecond value cannot overflow int: 1000000000 s becomes
	// 1000000000000 ms.
	Date d = new Date();
	d.setTime(v * 1000);
	
	Calendar cal = Calendar.getInstance();
	cal.setTime(d);
	return cal;
    }

    String rstat3(String url, String host) throws rpc_err {
	String data = "";
	rstatprog_3_cln p = new rstatprog_3_cln(url, "http");
	// ClientHTTP sends the protocol in every call's RpcTarget.
	p.setServer(host, RPCClient.IPPROTO_UDP);
	statstime s = p.RSTATPROC_STATS();
	p.RSTATPROC_HAVEDISK();
	data= data + "rstat for " + host + "\n";
	data = data + "Time: " + unixtime(s.curtime.tv_sec).toString() + "\n";
	data = data + "boot:" + unixtime(s.boottime.tv_sec).toString() + "\n";
	data = data + "pgin:" + s.v_pgpgin + "\npgout:" + s.v_pgpgout +
		    "\npswpin: " + s.v_pswpin + "\npswpout: " + s.v_pswpout;
	// Integer division by 256 drops the fraction: an entry of 384 prints as 1.
	data = data + "\nintr: " + s.v_intr + "  swtch: " + s.v_swtch +
	    "\navenrun: " + (s.avenrun[0] / 256) + " " + (s.avenrun[1] / 256) +
			" " + (s.avenrun[2] / 256);
	data = data + "\nipackets: " + s.if_ipackets;
	data = data + "\nierrors: " + s.if_ierrors;
	data = data + "\nopackets: " + s.if_opackets;
	data = data + "\noerrors:  " + s.if_oerrors;
	data = data + "\ncollisions:" + s.if_collisions;
	// Usage is 100 minus the truncated idle share (index 3): {1, 0, 0, 2} gives 100 * 2 / 3 = 66,
	// so 34. All-zero counters throw ArithmeticException, which genDataScr shows as error text.
	int cpu_used = 100 - 100 * s.cp_time[3] /
			    (s.cp_time[0] + s.cp_time[1] +
			     s.cp_time[2] + s.cp_time[3]);
	data = data + "\nCPU Usage: " + cpu_used + "% \n" + 
		    "usr: " + s.cp_time[0] + " \nsys: " + s.cp_time[2] + 
		    "\nwio: " + s.cp_time[1] + "\nidle: " + s.cp_time[3] + " \n"; 
	for (int i = 0; i < s.dk_xfer.length; ++i) {
	    data = data + "disk: " + i + " xfers:  " + s.dk_xfer[i] + "\n";
	}

	p.close();

	return data;
    }
}
