/*
 * The rstat statistics record returned by RSTATPROC_STATS. Encode and decode walk the fields in
 * the same fixed order, which is the wire order and differs from the declaration order, so any
 * change must be made to both branches alike.
 */
import zalraria.ORPC.XDR;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDT;

public class statstime implements XDT {
	public int[] cp_time;
	public int[] dk_xfer;
	public int v_pgpgin;
	public int v_pgpgout;
	public int v_pswpin;
	public int v_pswpout;
	public int v_intr;
	public int if_ipackets;
	public int if_ierrors;
	public int if_oerrors;
	public int if_collisions;
	public int v_swtch;
	public int[] avenrun;
	public rstat_timeval boottime;
	public rstat_timeval curtime;
	public int if_opackets;

	/**
	 * Arrays and nested timevals are allocated up front because xdr fills them in place: the int
	 * vectors and timevals are passed in, not assigned, so they must exist before decoding.
	 */
	public statstime() {
	    cp_time = new int[rstatprog_3.RSTAT_CPUSTATES];
	    dk_xfer = new int[rstatprog_3.RSTAT_DK_NDRIVE];
	    avenrun = new int[3];
	    boottime = new rstat_timeval();
	    curtime = new rstat_timeval();
	}

	/**
	 * Returns a new empty record, not a copy.
	 */
	public XDT Clone() {
	    return (new statstime());
	}

	public XDT[] getArray(int len) {
	    return (new statstime[len]);
	}

	public void xdr(XDR xdr) throws XDRError {
		switch (xdr.xdr_op) {
		case XDR.XDR_ENCODE:
			xdr.xdr_int_vec(cp_time);
			xdr.xdr_int_vec(dk_xfer);
			xdr.enc_int(v_pgpgin);
			xdr.enc_int(v_pgpgout);
			xdr.enc_int(v_pswpin);
			xdr.enc_int(v_pswpout);
			xdr.enc_int(v_intr);
			xdr.enc_int(if_ipackets);
			xdr.enc_int(if_ierrors);
			xdr.enc_int(if_oerrors);
			xdr.enc_int(if_collisions);
			xdr.enc_int(v_swtch);
			xdr.xdr_int_vec(avenrun);
			boottime.xdr(xdr);
			curtime.xdr(xdr);
			xdr.enc_int(if_opackets);
			break;
		case XDR.XDR_DECODE:
			xdr.xdr_int_vec(cp_time);
			xdr.xdr_int_vec(dk_xfer);
			v_pgpgin = xdr.dec_int();
			v_pgpgout = xdr.dec_int();
			v_pswpin = xdr.dec_int();
			v_pswpout = xdr.dec_int();
			v_intr = xdr.dec_int();
			if_ipackets = xdr.dec_int();
			if_ierrors = xdr.dec_int();
			if_oerrors = xdr.dec_int();
			if_collisions = xdr.dec_int();
			v_swtch = xdr.dec_int();
			xdr.xdr_int_vec(avenrun);
			boottime.xdr(xdr);
			curtime.xdr(xdr);
			if_opackets = xdr.dec_int();
			break;
		}
	}
}
