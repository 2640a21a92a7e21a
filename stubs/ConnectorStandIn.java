/*
 * Stand-in for two parts of the MIDP host that MicroEmulator 2.0.4 lacks; not part of the library.
 *
 * MIDP 2.0 opens a server on a system-assigned port with "socket://" and "datagram://", and a
 * client datagram connection "datagram://host:port" takes answers from any port. MicroEmulator
 * fails on the first two and connects the third to its one peer. Registered with MicroEmulator
 * for the schemes "socket" and "datagram" by install(); every other name passes on unchanged.
 */
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Datagram;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorImpl;

public class ConnectorStandIn extends ConnectorImpl {
    static final String DATAGRAM = "datagram://";

    public static void install() {
	ConnectorStandIn c = new ConnectorStandIn();
	ImplFactory.registerGCF("socket", c);
	ImplFactory.registerGCF("datagram", c);
    }

    public Connection open(String name, int mode, boolean timeouts)
    throws IOException {
	if (name.equals("socket://") || name.equals(DATAGRAM))
	    return super.open(name + ":0", mode, timeouts);
	if (name.startsWith(DATAGRAM) && !name.startsWith(DATAGRAM + ":")) {
	    // bound to a system-chosen port, unconnected, sending to host:port by default
	    Unconnected c = new Unconnected(name.substring(DATAGRAM.length()));
	    c.openConnection(DATAGRAM + ":0", mode, timeouts);
	    return c;
	}
	return super.open(name, mode, timeouts);
    }

    static class Unconnected extends org.microemu.cldc.datagram.Connection {
	final String target;

	Unconnected(String target) {
	    this.target = target;
	}

	public Datagram newDatagram(int size) throws IOException {
	    return newDatagram(size, target);
	}

	public Datagram newDatagram(byte[] buf, int size) throws IOException {
	    return newDatagram(buf, size, target);
	}
    }
}
