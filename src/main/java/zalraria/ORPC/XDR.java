/*
 * Base XDR codec. Each primitive is written or read as big-endian 4-byte words (8 for long)
 * through the two abstract byte methods that subclasses supply, and the public xdr_op field
 * selects the direction for the xdr_* methods and for the XDT implementations. Counted arrays send
 * a length word followed by their elements, and opaque data is zero-padded to a 4-byte boundary.
 * Decoders allocate at most READ_CHUNK up front and grow only as data is actually read. The
 * scratch buffer is shared by calls on the same instance, while the charset is static and shared
 * by all instances.
 */
package zalraria.ORPC;

import java.util.Arrays;

/**
   abstract typed XDR class.

 */
public abstract class XDR {
    /**
     * These are the values for xdr_op, the field the XDT implementations switch on.
     */
    public static final int      XDR_ENCODE = 0;
    public static final int      XDR_DECODE = 1;
    public static final int      XDR_FREE = 2;

    /**
       stream operation
     */
    public int op() {
	return xdr_op;
    }

    /**
       writes data into the stream
     */
    abstract void writeBytes(byte [] data, int size)
	throws XDRError;

    /**
       reads data from the stream
     */
    abstract void readBytes(byte [] data, int size)
	throws XDRError;

    /**
     * Reads exactly bufferlen bytes after rejecting a negative length. Up to READ_CHUNK it reads
     * straight into one array. Beyond that it reads chunk by chunk and grows the buffer with grow,
     * so the result ends exactly bufferlen long. Example: 100000 reads 65536 and then 34464, and
     * the buffer grows from 65536 to 100000.
     */
    byte[] readBuffer(int bufferlen) throws XDRError {
	checkLength(bufferlen);
	if (bufferlen <= READ_CHUNK) {
	    byte[] buffer = new byte[bufferlen];
	    readBytes(buffer, bufferlen);
	    return buffer;
	}
	byte[] chunk = new byte[READ_CHUNK];
	byte[] buffer = new byte[READ_CHUNK];
	int got = 0;
	while (got < bufferlen) {
	    int n = Math.min(READ_CHUNK, bufferlen - got);
	    readBytes(chunk, n);
	    if (got + n > buffer.length) {
		buffer = Arrays.copyOf(buffer, grow(buffer.length, bufferlen));
	    }
	    System.arraycopy(chunk, 0, buffer, got, n);
	    got += n;
	}
	return buffer;
    }

    // decoded arrays start at this capacity and grow as elements arrive
    private static final int READ_CHUNK = 65536;

    private static int checkLength(int len) throws XDRError {
	if (len < 0) {
	    throw new XDRError("XDR: negative length " + len);
	}
	return len;
    }

    /**
     * Doubles the capacity but never goes past len; the long multiply keeps 2*current from
     * overflowing int. Example: current 65536 with len 100000 gives 100000.
     */
    private static int grow(int current, int len) {
	return (int)Math.min(len, 2L * current);
    }


    /**
     * These are no-op hooks that subclasses may override.
     */
    void endStream() throws XDRError {
    }

    void beginStream() throws XDRError {
    }

    /**
     * The layout is big-endian, most significant byte first, so 0x01020304 becomes {1,2,3,4}.
     */
    static byte[] intToBytes(int v) {
	byte[] data = new byte[4];
	data[0] = ((byte)((v >> 24) & 0xff));
	data[1] = ((byte)((v >> 16) & 0xff));
	data[2] = ((byte)((v >> 8)  & 0xff));
	data[3] = ((byte)(v & 0xff));
	return(data);
    }

    static byte[] longToBytes(long v) {
	byte[] data = new byte[8];
	data[0] = ((byte)((v >> 56) & 0xff));
	data[1] = ((byte)((v >> 48) & 0xff));
	data[2] = ((byte)((v >> 40) & 0xff));
	data[3] = ((byte)((v >> 32) & 0xff));
	data[4] = ((byte)((v >> 24) & 0xff));
	data[5] = ((byte)((v >> 16) & 0xff));
	data[6] = ((byte)((v >> 8)  & 0xff));
	data[7] = ((byte)(v & 0xff));
	return(data);
    }

    /**
     * This is the inverse of intToBytes. Each byte is masked with 0xff so that its sign is not
     * extended into the higher bits.
     */
    static int bytesToInt(byte[] data) throws XDRError {
	return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) |
	    ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }
    /**
     * Each byte is widened to long before shifting, because an int shifted by 56 would wrap to a
     * shift of 24. Masking stops a negative byte from filling the top bits.
     */
    static long bytesToLong(byte[] data) throws XDRError {
	return (((long)data[0] & 0xff) << 56) | (((long)data[1] & 0xff)<< 48)|
	    (((long)data[2] & 0xff) << 40) | (((long)data[3] & 0xff) << 32)|
	    (((long)data[4] & 0xff) << 24) | (((long)data[5] & 0xff) << 16)|
	    (((long)data[6] & 0xff) << 8) | ((long)data[7] & 0xff);
    }

    /**
     * Uses the same layout as intToBytes but reuses scratch instead of allocating.
     */
    public void enc_int(int value) throws XDRError {
	scratch[0]=((byte)(( value >> 24) & 0xff));
	scratch[1]=((byte)(( value >> 16) & 0xff));
	scratch[2]=((byte)(( value >> 8)  & 0xff));
	scratch[3]=((byte)(value & 0xff));
	writeBytes(scratch,4);
    }
    public int dec_int() throws XDRError {
	readBytes(scratch,4);
	return( ((scratch[0] & 0xff) << 24) | ((scratch[1] & 0xff) << 16) | 
	   ((scratch[2] & 0xff) << 8)  | ( scratch[3] & 0xff));
    }

    /**
     * A fixed-length vector with no length word; on decode, the length of the caller's array
     * decides how many ints are read. Ops other than encode and decode do nothing.
     */
    public void xdr_int_vec( int [] data )
	throws XDRError {
	if ( xdr_op == XDR_ENCODE ) {
	    for(int i = 0; i < data.length; i++)
		enc_int( data[i] );
	    return;
        }
        if ( xdr_op == XDR_DECODE ) {
	    for(int i = 0; i < data.length; i++)     
		data[i] = dec_int();
            return; 
        }
    }
    
    /**
     * A null array is sent as length 0, so it decodes as an empty array, not as null.
     */
    public void enc_int_array( int [] array) 
	throws XDRError {
        if ( array == null ) {
	    enc_int(0);
	    return;
	}
	enc_int( array.length );
	xdr_int_vec( array );
    }
    
    public int[] dec_int_array() 
	throws XDRError  {
	int[] data;
	int len;
	
	// Capacity starts at min(len, READ_CHUNK) and grows only when index i reaches it, ending
	// exactly len long; len 0 returns an empty array.
	len = checkLength(dec_int());
	data = new int[Math.min(len, READ_CHUNK)];
	for (int i = 0; i < len; i++) {
	    if (i == data.length) data = Arrays.copyOf(data, grow(data.length, len));
	    data[i] = dec_int();
	}
	return data;
    }

    public void enc_boolean( boolean value ) 
	throws XDRError {
	enc_int(value ? 1 : 0);
    }

    public boolean dec_boolean() 
	throws XDRError {
	// Only 1 decodes as true; 0, 2 and every other word decode as false.
	return dec_int() == 1;
    }


    public void enc_short( short value ) 
	throws XDRError {
	// The short is sign-extended to 4 bytes, so -1 goes out as FF FF FF FF; dec_short keeps the
	// low 16 bits.
	writeBytes(intToBytes(value),4);
    }
    public short dec_short() throws XDRError {
	return( (short)dec_int() );
    }

    public void xdr_short_vec( short [] data )
	throws XDRError {
	if ( xdr_op == XDR_ENCODE ) {
	    for(int i = 0; i < data.length; i++)
		enc_short( data[i] );
	    return;
        }
        if ( xdr_op == XDR_DECODE ) {
	    for(int i = 0; i < data.length; i++)
		data[i] = dec_short();	
            return; 
        }
    }

    public void enc_short_array( short [] array)
	throws XDRError {
        if ( array == null ) {
	    enc_int(0);
	    return;
	}
	enc_int( array.length );
	xdr_short_vec( array );
    }

    public short[] dec_short_array() 
	throws XDRError {
	short [] data;
	int len;
	
	len = checkLength(dec_int());
	data = new short [Math.min(len, READ_CHUNK)];
	for (int i = 0; i < len; i++) {
	    if (i == data.length) data = Arrays.copyOf(data, grow(data.length, len));
	    data[i] = dec_short();
	}
	return data;
    }

    public void enc_byte( byte value) throws XDRError {
	// A byte also takes a full 4-byte word and is sign-extended like a short.
	writeBytes(intToBytes(value),4);
    }
    public byte dec_byte() throws XDRError {
	return( (byte)dec_int() );
    }

    public void xdr_byte_vec( byte []data )
	throws XDRError {
	// Raw bytes are sent with no length word and no padding, and any op other than decode writes.
	if ( xdr_op == XDR_DECODE ) {
            readBytes(data,data.length);
	    return;
	} 
	writeBytes(data,data.length);	
    }

 
    public void enc_char( char value ) throws XDRError {
	// char is unsigned, so it is zero-extended: 0xFFFF goes out as 00 00 FF FF.
	writeBytes(intToBytes(value),4);
    }
    public char dec_char() throws XDRError {
	return( (char)dec_int() );
    }
    
    public void xdr_char_vec( char [] data ) 
	throws XDRError {
	if ( xdr_op == XDR_ENCODE ) {
	    for(int i = 0; i < data.length; i++)
		enc_char( data[i] );
	    return;
        }
        if ( xdr_op == XDR_DECODE ) {	
	    for(int i = 0; i < data.length; i++)
		data[i] = dec_char();
	    return;
	}
    }
    
    public void enc_char_array( char [] array) 
	throws XDRError {
        if ( array == null ) {
	    enc_int(0);
	    return;
	}
	enc_int( array.length );
	xdr_char_vec( array );
    }
    
    public char[] dec_char_array() 
	throws XDRError  {
	char[] data;
	int len;
	
	len = checkLength(dec_int());
	data = new char[Math.min(len, READ_CHUNK)];
	for (int i = 0; i < len; i++) {
	    if (i == data.length) data = Arrays.copyOf(data, grow(data.length, len));
	    data[i] = dec_char();
	}
	return data;
    }

    /**
       long value
    */

    public void enc_long( long value ) throws XDRError {
	writeBytes(longToBytes(value), 8);
    }

    public long dec_long() throws XDRError {
	// readBuffer allocates a new 8-byte array here, because scratch holds only 4 bytes.
	return(bytesToLong(readBuffer(8)));
    }

    public void xdr_long_vec( long [] data )
	throws XDRError {
	if ( xdr_op == XDR_ENCODE ) {
	    for(int i = 0; i < data.length; i++)
		enc_long( data[i] );
	    return;
        }
        if ( xdr_op == XDR_DECODE ) {    
	    for(int i = 0; i < data.length; i++)       
		data[i] = dec_long();	
            return; 
        }
    }
    
    public void enc_long_array( long [] array) 
	throws XDRError {
        if ( array == null ) {
	    enc_int(0);
	    return;
	}
	enc_int( array.length );
	xdr_long_vec( array );
    }
    
    public long[] dec_long_array() 
	throws XDRError {
	long[] data;
	int len;
	
	len = checkLength(dec_int());
	data = new long[Math.min(len, READ_CHUNK)];
	for (int i = 0; i < len; i++) {
	    if (i == data.length) data = Arrays.copyOf(data, grow(data.length, len));
	    data[i] = dec_long();
	}
	return data;
    }

    /**
       VOID encode/decode method
     */    
    public void enc_void() {
    }
    public void dec_void(){
    }

    /**
     * This is the 4-byte working buffer of this instance, overwritten by enc_int, dec_int and the
     * padding reads in dec_opaque.
     */
    byte [] scratch = { 0, 0, 0, 0 };
    /**
     * enc_opaque takes its padding from here and writes only the first 4-leftover bytes.
     */
    static final byte [] zeroPad = { 0, 0, 0, 0 };

    /**
       encoding/decoding of opaque type
     */
    public void enc_opaque(byte [] buffer, int lenbytes) throws XDRError {
	// Opaque data carries no length word of its own and is followed by zero bytes up to a multiple
	// of 4. Example: 5 bytes leave 1, so 3 pad bytes follow for 8 in total.
	int     leftover = lenbytes % 4;
	
	// A null buffer is sent as lenbytes zero bytes, which the decoder reads back.
	if (buffer == null) buffer = new byte[lenbytes];
	writeBytes(buffer, lenbytes);
	if (leftover > 0) {
	    writeBytes(zeroPad, 4-leftover);
	}
    }
    
    /**
     * The caller supplies the length. The padding bytes are read into scratch and discarded.
     */
    public byte[] dec_opaque(int lenbytes) throws XDRError {
	int		leftover = lenbytes %4;
	byte []         data;

	data = readBuffer(lenbytes);
	if (leftover > 0) {
	    readBytes( scratch, 4-leftover );
	}
	return data;
    }
    
    /**
       encoding/decoding of bytes type
     */
    public void enc_bytes(byte [] data, int maxlen) throws XDRError {
	// Data longer than maxlen is refused before anything is written, and null goes out as length 0
	// with no payload.
	if (data != null && data.length > maxlen) {
	    throw new XDRError("bytes array to exceeded "+maxlen);
  	}

	int	len = (data != null) ? data.length : 0;

	enc_int(len);
	if (data == null) return;
	enc_opaque(data, len);
    }

    public void enc_bytes(byte [] data) throws XDRError {

	int	len = (data != null) ? data.length : 0;

	enc_int(len);
	if (data == null) return;
	enc_opaque(data, len);
    }

    public byte[] dec_bytes(int maxlen) throws XDRError {
	int	len = dec_int();

	// A negative length passes this check but is rejected by readBuffer.
	if (len > maxlen) {
	    throw new XDRError("byte array larger than "+maxlen);
	}
	return dec_opaque(len);
    }

    public byte[] dec_bytes() throws XDRError {
	return dec_opaque(dec_int());
    }


    /**
       String
    */
    static String charset = null;

    // set the charset for encode/decode string.
    public void setStringCharset(String charsetStr){
	// Because the field is static, this changes the charset for every XDR instance, not only this
	// one.
	charset = charsetStr;
    }

    public void enc_String(String str) throws XDRError {
	byte[] bytes;

	// With no charset set, the platform default charset is used in both directions, so both ends
	// must have the same default.
	if(charset != null){
	    try{
		bytes = str.getBytes(charset);
	    }catch(Exception e){
		// An unknown charset name surfaces here as an XDRError on the first string encoded.
		throw new XDRError(e.toString());
	    }
	}else{
	    bytes = str.getBytes();
	}
	enc_bytes(bytes);
    }

    public String dec_String() throws XDRError {
	// Integer.MAX_VALUE removes the length limit, leaving only the sign check in readBuffer.
	byte[] data = dec_bytes(java.lang.Integer.MAX_VALUE);
	if(charset == null) return(new String(data));
	try{
	    return new String(data, charset);
	}catch(Exception e){
	    throw new XDRError(e.toString());
	}
    }


    /**
      XDT array.

      If XDR operation is "XDR_DECODE", the array must be already allocated;
      null elements are filled with clones of the given element.
      */
    public void xdr_vec( XDT [] array, XDT e)
	throws XDRError {
	
	if (array == null) {
	    throw new XDRError("Null vector");
	}

	// On encode every element must be non-null. On decode, null slots are filled from e.Clone()
	// while existing elements are decoded in place, so e must be non-null if any slot is empty.
	for(int i = 0; i < array.length; i++) {
	    if (( xdr_op == XDR_DECODE )&&(array[i] == null)) {
		array[i] = e.Clone();
	    }
	    array[i].xdr( this );
	}
    }
    
    public void enc_array( XDT []  array )
	throws XDRError {    
        if ( array == null ) {
	    enc_int(0);
	    return;
	}
	enc_int( array.length );
	// e can be null here because Clone is only called when decoding.
	xdr_vec( array, null);
    }
    
    public XDT[] dec_array( XDT  e)
	throws XDRError {
	XDT[]   array;
	int len;
	
	len = checkLength(dec_int());
	// e.getArray supplies the concrete array type, and Arrays.copyOf keeps it when the capacity
	// grows as in dec_int_array.
	array = e.getArray(Math.min(len, READ_CHUNK));
	for (int i = 0; i < len; i++) {
	    if (i == array.length) array = Arrays.copyOf(array, grow(array.length, len));
	    array[i] = e.Clone();
	    array[i].xdr( this );
	}
	return array;
    }
    
    /**
      reference type.
     */
    public void enc_ref(XDT obj) throws XDRError {
	// An optional value is sent as a boolean presence word, followed by the object only when it is
	// present.
	enc_boolean(obj != null);
	if (obj != null)
	    obj.xdr(this);
    }
    public XDT dec_ref(XDT obj) 
	throws XDRError {
	// Decodes into the caller's obj and returns it, so obj must be non-null; a false flag returns
	// null and leaves obj untouched.
	if (dec_boolean()){
	    obj.xdr(this);
	    return obj;
	}else{
	    return null;
	}
    }

    /*
      XDR operation.
     */
    public int xdr_op=XDR_ENCODE;
}
