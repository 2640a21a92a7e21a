/*
 * Client stub for rstatprog_3: the constructors hand program and version to ClientGeneric, which
 * picks the transport, and each procedure sends an XDTvoid argument and decodes into a fresh
 * result through getClient().call.
 */
import zalraria.ORPC.ClientGeneric;
import zalraria.ORPC.XDTint;
import zalraria.ORPC.XDTvoid;
import zalraria.ORPC.rpc_err;

public class rstatprog_3_cln extends ClientGeneric implements rstatprog_3 {
	public rstatprog_3_cln() throws rpc_err { }

	public rstatprog_3_cln(String url, String protocol) throws rpc_err {
		super(url, _def_pno, _def_vno, protocol);
	}

	/**
	 * ClientGeneric's port constructor accepts only tcp or udp; any other protocol throws rpc_err
	 * with RPC_UNKNOWNPROTO.
	 */
	public rstatprog_3_cln(String url, String protocol, int port)
	throws rpc_err {
	    super(url, protocol, port, _def_pno, _def_vno);
	}

	public rstatprog_3_cln(String url, int pno, int vno, String protocol)
	throws rpc_err {
	    super(url, pno, vno, protocol);
	}

	public statstime RSTATPROC_STATS() throws rpc_err {
		XDTvoid a = new XDTvoid();
		statstime r = new statstime();
		getClient().call(_RSTATPROC_STATS_proc, a, r);
		return r;
	}

	public int RSTATPROC_HAVEDISK() throws rpc_err {
		XDTvoid a = new XDTvoid();
		XDTint r = new XDTint();
		getClient().call(_RSTATPROC_HAVEDISK_proc, a, r);
		return r.value;
	}
}
