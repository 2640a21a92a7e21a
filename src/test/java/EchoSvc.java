import java.io.IOException;
import java.net.ServerSocket;

import zalraria.ORPC.OpaAuth;
import zalraria.ORPC.Svc;
import zalraria.ORPC.XDR;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDT;
import zalraria.ORPC.XDTbytes;
import zalraria.ORPC.XDTint;
import zalraria.ORPC.XDTvoid;
import zalraria.ORPC.rpc_err;

/**
 * A program served by the library for the tests, version 1: procedure 1 echoes its bytes, 3 is
 * answered before it runs, any other is unavailable. A credential of flavor DENIED is refused.
 */
public class EchoSvc extends Svc {
    static final int ECHO = 1, ASYNC = 3, ASYNC_ANSWER = 42, DENIED = 99;
    volatile int credFlavor;
    volatile byte[] credBody;

    EchoSvc(int prog) {
	super(prog, 1);
    }

    public XDT proc_call(int proc, XDR in) throws XDRError {
	switch (proc) {
	case 0:
	    return new XDTvoid();
	case ECHO:
	    XDTbytes b = new XDTbytes(null, Integer.MAX_VALUE);
	    b.xdr(in);
	    return b;
	case ASYNC:
	    return new XDTint(0);
	default:
	    return null;
	}
    }

    public XDT getAsyncReply(int proc) {
	return proc == ASYNC ? new XDTint(ASYNC_ANSWER) : null;
    }

    public OpaAuth auth(int proc, OpaAuth cred, OpaAuth verf, String host) throws rpc_err {
	credFlavor = cred.flavor;
	credBody = cred.body;
	if (cred.flavor == DENIED)
	    throw new rpc_err(rpc_err.RPC_AUTHERROR, null);
	return new OpaAuth();
    }

    /** Serves prog over TCP and UDP on free ports given to svc_create. */
    static EchoSvc serve(int prog) throws Exception {
	EchoSvc svc = new EchoSvc(prog);
	svc.svc_create(freePort(), TCPSVC);
	svc.svc_create(freePort(), UDPSVC);
	svc.svc_run();
	return svc;
    }

    static int freePort() throws IOException {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }
}
