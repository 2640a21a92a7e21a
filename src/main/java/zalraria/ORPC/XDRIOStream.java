/*
 * Runs XDR over a Java stream fixed at construction. The InputStream constructor makes a decoder
 * and the OutputStream constructor makes an encoder, and each byte method throws if it is used in
 * the other direction. Writes pass straight to the stream, while reads loop until the requested
 * count has arrived.
 */
package zalraria.ORPC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   Implementation of XDR Stream class on the top of the I/O stream.
*/
public class  XDRIOStream extends XDR {

  InputStream	is;
  OutputStream  os;

  /**
     constructor. 
  */
  public XDRIOStream(InputStream is) {
    this.is = is;
    this.os = null;
    xdr_op=XDR_DECODE;
  }

  public XDRIOStream(OutputStream os) {
    this.os = os;
    this.is = null;
    xdr_op=XDR_ENCODE;
  }

  void writeBytes(byte [] data, int size) throws XDRError {
    if ( xdr_op != XDR_ENCODE ) {
	throw new XDRError("Wrong XDR Direction");
    }
    try {
	os.write(data, 0 , size);
    }
    catch( IOException e ) {
      throw new XDRError("XDR: "+e.toString());
    }
  }

  void readBytes(byte [] data, int size) throws XDRError {
    if ( xdr_op != XDR_DECODE ) {
	throw new XDRError("Wrong XDR Direction");
    }
    int got = size;
    int	n;
    try {
      while( got > 0) {
        // read may return fewer bytes than asked, so the offset advances by what has arrived; -1
        // at end of stream becomes an XDRError.
        n = is.read(data,size - got,got);
        if ( n <= 0 )
           throw new XDRError("XDR: EOF ");
        got -= n;
      }
    }
    catch( IOException e ) {
      throw new XDRError("XDR: "+e.toString());
    }
  }

    /**
     * Rewinds the input to its mark if it has one. Any failure is ignored, and for an encoding
     * stream this does nothing.
     */
    public void reset(){
	try{
	    if(is != null){
		is.reset();
	    }
	}catch(Exception e){
	}
    }
}
