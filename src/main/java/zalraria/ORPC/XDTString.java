/*
 * Wraps a String as an XDT, coded as a length word followed by padded bytes in the charset set on
 * XDR.
 */
package zalraria.ORPC;

/**
   XDTString wrapper class for String.

 */
public class XDTString implements XDT {
    public String value;

    public XDTString() {
    }

    public XDTString(String value) {
	this.value = value;
    }

    public String val() {
	return value;
    }

    public XDT Clone() {
	return new XDTString();
    }

    public XDT[] getArray(int len) {
	return new XDTString[len];
    }
    public void  xdr( XDR xdr ) throws XDRError {
	switch(xdr.xdr_op) {
	case XDR.XDR_ENCODE:
	    // The static XDR charset applies here, so setting it on any XDR instance changes how this
	    // value is encoded.
	    xdr.enc_String(value);
	    break;
	case XDR.XDR_DECODE:
	    value = xdr.dec_String();
	    break;
	}
    }
}
