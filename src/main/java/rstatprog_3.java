/*
 * Declares the contract for rstat program 100001 version 3: procedure numbers 1 and 2, and the
 * fixed array lengths that statstime allocates.
 */
import zalraria.ORPC.rpc_err;

public interface rstatprog_3 {
	public static int _def_pno = 100001;
	public static int _def_vno = 3;
	public static final int RSTAT_CPUSTATES = 4;
	public static final int RSTAT_DK_NDRIVE = 4;
	public static final int _RSTATPROC_STATS_proc = 1;
	public static final int _RSTATPROC_HAVEDISK_proc = 2;
	public statstime RSTATPROC_STATS() throws rpc_err;
	public int RSTATPROC_HAVEDISK() throws rpc_err;
}
