/*
 * Round-trips values through XDRIOStream. One stream writes to a ByteArrayOutputStream, and a
 * second reads its bytes back in the same order. It covers statstime, each XDT wrapper, int and
 * XDT arrays and optional references. It also checks opaque padding and the errors for oversized,
 * negative, truncated or wrong-direction input.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import zalraria.ORPC.*;

public class XdrTest {
    /**
     * A decoding stream over what b holds so far.
     */
    static XDRIOStream decoder(ByteArrayOutputStream b) {
	return new XDRIOStream(new ByteArrayInputStream(b.toByteArray()));
    }

    @Test
    public void typesEncodeAndDecodeBack() throws XDRError {
	statstime s = new statstime();
	s.cp_time = new int[] { 10, 0, 30, 60 };
	s.dk_xfer = new int[] { 1, 2, 3, 4 };
	s.avenrun = new int[] { 256, 512, 768 };
	s.v_swtch = -7;
	s.curtime.tv_sec = 1700000000;
	s.curtime.tv_usec = 5;
	s.if_opackets = 99;
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	XDRIOStream x = new XDRIOStream(b);
	s.xdr(x);
	// statstime encodes as 26 four-byte units, 104 bytes.
	assertEquals(4 * 26, b.size());
	XDT[] in = {
	    new XDTint(-3), new XDTLong(1L << 40), new XDTshort((short) -1),
	    new XDTchar('z'), new XDTboolean(true), new XDTbyte((byte) -2),
	    new XDTString("rstat"), new XDTbytes(new byte[] { 1, 2, 3 }, 8),
	    new XDTopaque(new byte[] { 9, 8, 7, 6, 5 }, 5), new XDTvoid()
	};
	for (XDT t : in)
	    t.xdr(x);
	x.enc_int_array(new int[] { 4, 5 });
	x.enc_array(new XDT[] { new XDTint(6), new XDTint(7) });
	// A null reference, then a present one; dec_ref must give null back for the first.
	x.enc_ref(null);
	x.enc_ref(new XDTString("ref"));

	XDRIOStream y = decoder(b);
	statstime t = new statstime();
	t.xdr(y);
	assertArrayEquals(s.cp_time, t.cp_time);
	assertArrayEquals(s.dk_xfer, t.dk_xfer);
	assertArrayEquals(s.avenrun, t.avenrun);
	assertEquals(-7, t.v_swtch);
	assertEquals(1700000000, t.curtime.tv_sec);
	assertEquals(5, t.curtime.tv_usec);
	assertEquals(99, t.if_opackets);
	XDTint i = new XDTint();
	XDTLong l = new XDTLong();
	XDTshort sh = new XDTshort();
	XDTchar c = new XDTchar();
	XDTboolean bo = new XDTboolean();
	XDTbyte by = new XDTbyte();
	XDTString st = new XDTString();
	XDTbytes bs = new XDTbytes(null, 8);
	XDTopaque op = new XDTopaque(null, 5);
	XDT[] out = { i, l, sh, c, bo, by, st, bs, op, new XDTvoid() };
	for (XDT o : out)
	    o.xdr(y);
	assertEquals(-3, i.value);
	assertEquals(1L << 40, l.value);
	assertEquals(-1, sh.value);
	assertEquals('z', c.value);
	assertTrue(bo.value);
	assertEquals(-2, by.value);
	assertEquals("rstat", st.value);
	assertArrayEquals(new byte[] { 1, 2, 3 }, bs.value);
	assertArrayEquals(new byte[] { 9, 8, 7, 6, 5 }, op.val());
	assertArrayEquals(new int[] { 4, 5 }, y.dec_int_array());
	// dec_array shapes its elements after the sample given; the second is 7.
	XDT[] a = y.dec_array(new XDTint());
	assertEquals(7, ((XDTint) a[1]).value);
	assertNull(y.dec_ref(new XDTString()));
	assertEquals("ref", ((XDTString) y.dec_ref(new XDTString())).value);
    }

    @Test
    public void opaqueIsPaddedToFourBytes() throws XDRError {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	// Five bytes take a 4-byte length and two units of data, with zero padding at offsets 9 to 11.
	new XDRIOStream(b).enc_bytes(new byte[] { 1, 2, 3, 4, 5 });
	assertEquals(4 + 8, b.size());
	byte[] d = b.toByteArray();
	assertEquals(0, d[9] | d[10] | d[11]);
	// a null opaque still takes its length and padding, so what follows stays in place
	b.reset();
	new XDTopaque(null, 5).xdr(new XDRIOStream(b));
	assertEquals(8, b.size());
    }

    @Test
    public void badInputThrows() throws XDRError {
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	XDRIOStream x = new XDRIOStream(b);
	try {
	    // Nine bytes exceed the limit of 8, and nothing may be written before the error.
	    x.enc_bytes(new byte[9], 8);
	    fail("oversized bytes encoded");
	} catch (XDRError e) { }
	assertEquals(0, b.size());
	// These two writes leave length 9, 12 padded data bytes and -1, 20 bytes in all.
	x.enc_bytes(new byte[9]);
	x.enc_int(-1);
	XDRIOStream y = decoder(b);
	try {
	    // A limit of 8 must refuse the stored length 9.
	    y.dec_bytes(8);
	    fail("oversized bytes decoded");
	} catch (XDRError e) { }
	y = decoder(b);
	// Reads the length, then the 12 padded bytes, leaving only -1, a negative array length.
	y.dec_int();
	y.dec_opaque(12);
	try {
	    y.dec_int_array();
	    fail("negative length decoded");
	} catch (XDRError e) { }
	try {
	    // The stream is now empty.
	    y.dec_int();
	    fail("read past the end");
	} catch (XDRError e) { }
	try {
	    // A stream made for input refuses to encode.
	    y.enc_int(1);
	    fail("encoded on a decoding stream");
	} catch (XDRError e) { }
    }
}
