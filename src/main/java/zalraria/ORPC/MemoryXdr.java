/*
 * Holds XDR bytes in memory. create_decode wraps a given byte array for reading, and create_encode
 * starts an empty, growable buffer whose contents getdata returns. xdr_op records which mode the
 * last create call chose, and only that mode's stream is non-null afterwards, so writeBytes and
 * getdata refuse to run in decode mode.
 */
package zalraria.ORPC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

class MemoryXdr extends XDR
{
    ByteArrayInputStream is;
    ByteArrayOutputStream os;
    int sizeLimit = Integer.MAX_VALUE;
    static boolean show_lic = false;


    static
    {
       if ( rpc_err.show_lic() && !show_lic )
       {
           System.out.println(rpc_err.getLicensee());
           show_lic = true;
       }
    }
    public MemoryXdr() {}
    public MemoryXdr(int limit) {sizeLimit = limit;}

    public void create_decode(byte[] inbuf)
    {
        xdr_op = XDR_DECODE;
        is = new ByteArrayInputStream(inbuf);
        os = null;
    }

    public void create_encode(int sz)
    {
        xdr_op = XDR_ENCODE;
        os = new ByteArrayOutputStream(sz);
        is = null;
    }

    void writeBytes(final byte[] data, int len) throws XDRError
    {
        if (xdr_op != XDR_ENCODE)
        {
            throw new XDRError("Wrong XDR Direction");
        }
        // The limit counts the whole buffer, not one write. With sizeLimit 100 and 98 bytes held,
        // a 4-byte write gives 102 and throws, and the buffer is left unchanged.
        if (os.size()+len > sizeLimit)
        {
            throw new XDRError("Exceeded buffer limit " + sizeLimit);
        }
        os.write(data, 0, len);
    }

    void readBytes(final byte[] data, int len) throws XDRError
    {
        if (len > is.available())
        {
            throw new XDRError("XDR In Stream Empty");
        }
        is.read(data, 0, len);
    }


    int dataSize()
    {
       return is.available();
    }

    public byte[] getdata() throws XDRError
    {
        if (xdr_op != XDR_ENCODE)
        {
            throw new XDRError("Wrong XDR Direction");
        }
        return os.toByteArray();
    }

    public void reset()
    {
        if ( os != null)
        {
            os.reset();
        }
        if ( is != null)
        {
            // On the input side this rewinds to the start of the array, since this class sets no
            // mark, so the same data can be decoded again.
            is.reset();
        }
    }

    void beginStream()
    {
        if ( os != null)
        {
            os.reset();
        }
        if ( is != null)
        {
            is.reset();
        }
    }
}
