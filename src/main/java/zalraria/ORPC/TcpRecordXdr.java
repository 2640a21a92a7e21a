/*
 * Frames XDR data on a byte stream as records, where each fragment starts with a 4-byte length
 * whose high bit marks the last fragment of a message. When encoding, bytes collect in
 * encodeBuffer and go out as a non-final fragment once it reaches send_bufsize. endStream then
 * sends the remainder as the final fragment. When decoding, readBytes reads the first header and
 * takes bytes from readBuffer, calling fillbuf to refill it and to read headers for later
 * fragments. Each message is finished with endStream, then beginStream resets the state for the
 * next.
 */
package zalraria.ORPC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TcpRecordXdr extends XDR
{
    InputStream is;
    OutputStream os;
    ByteArrayOutputStream encodeBuffer;
    /**
     * Stays -1 until a header has been read for the current message; readBytes uses this to read
     * the first header lazily.
     */
    int fragmentLength;
    int fragmentRemaining;
    /**
     * Checked before each write, so a fragment can exceed it. With 2000 bytes held, a 100-byte
     * write is appended to make 2100, and the next write flushes all 2100.
     */
    int send_bufsize = 2 * 1024; //buffered size at which a fragment is sent
    boolean moreFragments;
    byte lbuf[] = new byte[4];
    int bufsz = 2 * 1024; //read buffer size
    byte readBuffer[];
    /**
     * Unread bytes in readBuffer lie from rpos up to bufferEnd.
     */
    int rpos;
    int bufferEnd;

    public TcpRecordXdr()
    {
        beginStream();
    }

    void beginStream()
    {
      fragmentRemaining = -1;
      fragmentLength = -1;
      rpos = 0;
      bufferEnd = 0;
      moreFragments = false;
      if (xdr_op == XDR_DECODE )
      {
          readBuffer = new byte[bufsz];
      }
    }

    void readFragmentHeader() throws XDRError
    {
        int n = 0;
        int got;
        try
        {
            // The 4 bytes may come in several reads. End of stream before all 4 throws XDRError.
            while ( n < 4 && (got = is.read(lbuf, n, 4 - n)) > 0 )
            {
                n += got;
            }
        }
        catch (IOException ex)
        {
            throw new XDRError("XDR:" + ex.toString());
        }
        if ( n < 4 )
        {
            throw new XDRError("--input not " + n);
        }
        fragmentLength = XDR.bytesToInt(lbuf);
        // High bit set means final fragment; with the bit clear another fragment follows, and
        // fillbuf reads the next header only in that case.
        if ( (fragmentLength & 0x80000000 ) != 0 )
        {
           moreFragments = false;
           // For example, header 0x80000010 marks a final fragment of 16 bytes.
           fragmentLength &= 0x7fffffff;
        }
        else
        {
           moreFragments = true;
        }
        fragmentRemaining = fragmentLength;
    }
    /**
     * The new read size takes effect at the next create_decode, or at beginStream in decode mode.
     */
    public void setBufferSize(int read_bufsize, int write_bufsize)
    {
         bufsz = read_bufsize;
         send_bufsize = write_bufsize;
    }
    public void create_decode(InputStream is_)
    {
        xdr_op = XDR.XDR_DECODE;
        is = is_;
        os = null;
        readBuffer = new byte[bufsz];
        bufferEnd = 0;
        rpos = 0;
    }

    public void create_encode(OutputStream os_)
    {
        xdr_op= XDR.XDR_ENCODE;
        encodeBuffer = new ByteArrayOutputStream(2 * 1024);
        os = os_;
        is = null;
    }

    void writeBytes(final byte data[], final int len) throws XDRError
    {
        if ( xdr_op != XDR.XDR_ENCODE )
        {
            throw new XDRError("Wrong dir");
        }
        if ( encodeBuffer.size() >= send_bufsize )
        {
            vflush();
        }
        encodeBuffer.write(data,0,len);
    }

    void vflush() throws XDRError
    {
       byte [] stream = encodeBuffer.toByteArray();
       int length = stream.length;
       try
       {
        // The high bit is left clear, telling the reader another fragment follows.
        os.write(XDR.intToBytes(length), 0, 4); // output fragment length
        os.write(stream);
        os.flush();
      }
      catch ( IOException ex )
      {
          throw new XDRError("XDR Encode: " + ex.toString() );
      }
      encodeBuffer.reset();
    }

    public void endStream() throws XDRError
    {
       switch ( xdr_op )
       {
        case XDR_ENCODE:
          {
            byte [] stream = encodeBuffer.toByteArray();
            int length = stream.length;
            // Sets the final-fragment bit. Even with nothing buffered, a 4-byte header of length
            // zero is written so the reader sees the message end.
            length |= 0x80000000;
            try
            {
	      os.write(XDR.intToBytes(length), 0, 4); // output fragment length
              os.write(stream);
              os.flush();
            }
            catch ( IOException ex )
            {
              throw new XDRError("XDR Encode: " + ex.toString() );
            }
            encodeBuffer.reset();
          }
        break;
        case XDR_DECODE:
          {
              boolean have_extra = false;
              // Discards whatever the caller left unread: buffered bytes by moving rpos to
              // bufferEnd, the rest of the fragment through fillbuf, and further fragments through
              // their headers. Any pass through the loop means data was left, which is reported
              // after the read state is cleared.
              while ( moreFragments || fragmentRemaining > 0 )
              {
                  rpos = bufferEnd;
                  if ( fragmentRemaining > 0 )
                  {
                      fillbuf();
                  }
                  else
                  {
                      readFragmentHeader();
                  }
                  have_extra = true;
              }
              rpos = 0;
              bufferEnd = 0;
              if ( have_extra )
              {
                  throw new XDRError("Decode: extraneous data");
              }
         }
        default:
        break;
      }
    }

    void fillbuf() throws XDRError
    {
	// Once every buffered byte is consumed, filling restarts at the front so the whole buffer is
	// free.
	if ( bufferEnd == rpos )
	{
	    rpos = 0;
	    bufferEnd = 0;
	}
	while ( fragmentRemaining == 0 )
	{
          if ( !moreFragments )
          {
              throw new XDRError("No data available");
	  }
          readFragmentHeader();
	}
	// Reads no more than the free space or the rest of the fragment. With bufsz 2048, bufferEnd 0
	// and 100 bytes left in the fragment, exactly 100 are requested.
	int bytesRequested = bufsz - bufferEnd;
	if ( fragmentRemaining <= bytesRequested )
	{
           bytesRequested = fragmentRemaining;
	}
	try
	{
          while ( bytesRequested > 0 )
          {
              int n = is.read(readBuffer, bufferEnd, bytesRequested);
	      if ( n < 0 )
	      {
                  throw new XDRError("No data available");
	      }
              fragmentRemaining -= n;
	      bufferEnd += n;
              bytesRequested -= n;
          }
        }
        catch(IOException ex)
        {
            throw new XDRError("XDR:" + ex.toString());
        }
    }

    void readBytes(final byte data[], final int len) throws XDRError
    {
      if ( fragmentLength < 0 )
      {
          readFragmentHeader();
      }
      int tlen = len;

      int inbytes = 0;
      // Copies in chunks, refilling when the buffer is empty. A request for 8 bytes with 3
      // buffered copies 3, calls fillbuf, then copies 5.
      while ( tlen > 0 )
      {
          int available = bufferEnd - rpos;
	  if ( available == 0 )
	  {
              fillbuf();
          }
          else
	  {
	      int n;
	      if ( available > tlen )
	      {
	         n = tlen;
	      }
              else
              {
                  n = available;
	      }
              System.arraycopy(readBuffer, rpos, data, inbytes, n);
	      tlen -= n;
	      inbytes += n;
	      rpos += n;
	  }
      }
    }
}
