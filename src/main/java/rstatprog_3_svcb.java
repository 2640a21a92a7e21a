import zalraria.ORPC.Svc;
import zalraria.ORPC.XDR;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDT;
import zalraria.ORPC.XDTint;
import zalraria.ORPC.XDTvoid;

public abstract class rstatprog_3_svcb
			extends Svc implements rstatprog_3 {

    public rstatprog_3_svcb(int pno, int vno) {
	super(pno, vno);
    }

    public rstatprog_3_svcb() {
	super(_def_pno, _def_vno);
    }

    public abstract statstime RSTATPROC_STATS();

    public abstract int RSTATPROC_HAVEDISK();

    /**
     * Dispatches on the procedure number. 0 is the null procedure and gets an empty result.
     * Unknown numbers return null.
     */
    public XDT proc_call(int proc, XDR xdr) throws XDRError {
	switch (proc) {
	case 0:
	    return new XDTvoid();
	case _RSTATPROC_STATS_proc:
	    return RSTATPROC_STATS();
	case _RSTATPROC_HAVEDISK_proc:
	    {
		    int r = RSTATPROC_HAVEDISK();
		    return new XDTint(r);
	    }
	default:
	    return null;
	}
    }
}
