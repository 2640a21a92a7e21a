/*
 * Serves rstat version 3 over TCP and UDP with figures read from this machine's /proc files.
 * RSTATPROC_STATS fills a statstime from /proc/stat and /proc/loadavg and stamps the current time,
 * and RSTATPROC_HAVEDISK reports no disk. main creates both transports on the given ports, clears
 * old port mapper entries, registers both and runs.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import zalraria.ORPC.Svc;
import zalraria.ORPC.rpc_err;

/**
 * Example: an rstat server on rstatprog_3_svcb that reports this machine's own figures, read from
 * /proc/stat and /proc/loadavg. Usage: rstat_server tcp_port udp_port
 */
public class rstat_server extends rstatprog_3_svcb {

    public statstime RSTATPROC_STATS() {
	statstime s = new statstime();
	try {
	    // Fields are split on whitespace, so cpu[0] is the label and the counters start at cpu[1];
	    // the trailing space skips the "cpu0" lines.
	    String[] cpu = line("/proc/stat", "cpu ");	// user, nice, system, idle
	    for (int i = 0; i < s.cp_time.length; i++)
		s.cp_time[i] = (int) Long.parseLong(cpu[i + 1]);
	    s.boottime.tv_sec = Integer.parseInt(line("/proc/stat", "btime")[1]);
	    String[] load = line("/proc/loadavg", "");
	    // Load averages are sent scaled by 256, so a load of 1.50 becomes 384.
	    for (int i = 0; i < s.avenrun.length; i++)
		s.avenrun[i] = (int) (Double.parseDouble(load[i]) * 256);
	} catch (IOException x) {
	    // On a failed read only the error is printed; the reply still goes out with whatever was
	    // filled before it.
	    System.out.println(x);
	}
	s.curtime.tv_sec = (int) (System.currentTimeMillis() / 1000);
	return s;
    }

    public int RSTATPROC_HAVEDISK() {
	return 0;
    }

    /**
     * Returns the fields of the first line starting with prefix; an empty prefix matches the first
     * line, and no match throws.
     */
    static String[] line(String file, String prefix) throws IOException {
	for (String l : Files.readAllLines(Paths.get(file)))
	    if (l.startsWith(prefix))
		return l.trim().split("\\s+");
	throw new IOException(prefix + " missing in " + file);
    }

    public static void main(String[] args) throws rpc_err {
	rstat_server s = new rstat_server();
	s.svc_create(Integer.parseInt(args[0]), Svc.TCPSVC);
	s.svc_create(Integer.parseInt(args[1]), Svc.UDPSVC);
	s.svc_unreg();
	s.svc_reg(Svc.TCPSVC);
	s.svc_reg(Svc.UDPSVC);
	s.svc_run();
    }
}
