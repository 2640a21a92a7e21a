package zalraria.ORPC;

/**
   XDTopaque wrapper class for opaque type.

 */
public class XDTopaque implements XDT {

    byte[]	value;
    /**
     * The length is not sent on the wire, so both sides must use the same value.
     */
    int		length;

    public XDTopaque(byte[] value, int length) {
	this.value = value;
	this.length = length;
    }

    public byte[] val() {
	return value;
    }

    /*
      Cloning method is useless for XDTopaque.
    */
    public XDT Clone() {
	return null;
    }

    /*
      get array method is useless for XDTopaque.
     */
    public XDT[] getArray(int len) {
	return null;
    }
    
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	     // A null value is sent as length zero bytes.
	     xdr.enc_opaque(value, length);
	     break;
	case XDR.XDR_DECODE:
	    // Reads length bytes plus padding to a multiple of 4.
	    value = xdr.dec_opaque(length);
	    break;
	}
    }
}
