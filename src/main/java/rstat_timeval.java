/*
 * A seconds and microseconds pair that XDR-encodes or decodes itself as two ints, seconds first.
 */
import zalraria.ORPC.XDR;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDT;

public class rstat_timeval implements XDT {
	public int tv_sec;
	public int tv_usec;

	/**
	 * Returns a new zeroed instance, not a copy of this one.
	 */
	public XDT Clone() {
		return (new rstat_timeval());
	}
	public XDT[] getArray(int len) {
		return (new rstat_timeval[len]);
	}
	public void xdr(XDR xdr) throws XDRError {
		switch (xdr.xdr_op) {
		case XDR.XDR_ENCODE:
			xdr.enc_int(tv_sec);
			xdr.enc_int(tv_usec);
			break;
		case XDR.XDR_DECODE:
			tv_sec = xdr.dec_int();
			tv_usec = xdr.dec_int();
			break;
		}
	}
}
