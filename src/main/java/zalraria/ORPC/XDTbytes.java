package zalraria.ORPC;

/**
   XDTbytes wrapper class for byte[].

 */
public class XDTbytes implements XDT {
    public byte[] value;
    public int maxlen;

    public XDTbytes(byte[] value, int maxlen) {
	this.value = value;
	this.maxlen= maxlen;
    }

    public byte[] val() {
	return value;
    }

    /*
      Cloning method is useless for XDTbytes.
     */
    public XDT Clone() {
	return null;
    }

    /*
      get array method is useless for XDTbytes.
     */
    public XDT[] getArray(int len) {
	return null;
    }
    
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    // maxlen bounds both directions: too long throws on encode and on decode.
	    xdr.enc_bytes(value, maxlen);
	    break;
	case XDR.XDR_DECODE:
	    value = xdr.dec_bytes(maxlen);
	    break;
	}
    }

}
