/*
 * Wraps an InputStream to read strings and 16- or 32-bit integers in a chosen byte order, counting
 * every byte it consumes. Each read and skip override adds to position, so getPosition gives the
 * bytes taken so far and seekTo moves forward by skipping the difference. readShort and readInt
 * fill one shared 8-byte scratch array through readFullyRange, rewind the ByteBuffer that wraps
 * it, and decode in the order last set by setByteOrder, which starts as the ByteBuffer default of
 * big-endian.
 */
package com.solsator.sdk.exif;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
This class provides methods to read specific data types from streams
of bytes in either big or little-endian order.
 */

class ByteOrderedInputStream extends FilterInputStream {

    /**
     * Bytes consumed through this object's read and skip overrides; readFully, readString and
     * skipFully all go through them, so they are counted too.
     */
    private int position = 0;
    private final ByteBuffer byteBuffer;
    private final byte[] buffer = new byte[8];


    protected ByteOrderedInputStream(InputStream stream) {
        super(stream);
        // Wrapping the array, rather than copying it, lets bytes read into buffer be decoded at
        // once, and setByteOrder changes how they are read.
        byteBuffer = ByteBuffer.wrap(buffer);
    }

    public int getPosition() {
        return position;
    }

    public String readString(int asciiLength, Charset charset) throws IOException {
        // Fails with EOFException if fewer than asciiLength bytes remain.
        byte[] strBytes = new byte[asciiLength];
        readFully(strBytes);
        return new String(strBytes, charset);
    }

    /**
     * Throws EOFException when the stream ends before the requested bytes are skipped.
     */
    public void skipFully(long amount) throws IOException {
        long remaining = amount;
        while (remaining > 0) {
            // skip may return 0 before the stream ends, so reading one byte tells progress apart
            // from end of stream; for example, with 10 to skip, skip returns 6 and then 0, read
            // gets a byte, and 3 remain.
            long skipped = this.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
            } else if (this.read() >= 0) {
                remaining--;
            } else {
                throw new EOFException();
            }
        }
    }

    public void setByteOrder(ByteOrder byteOrder) {
        this.byteBuffer.order(byteOrder);
    }

    public void readFully(byte[] b) throws IOException {
        readFullyRange(b, 0, b.length);
    }

    /**
     * Reads until length bytes are filled; throws EOFException if the stream ends first.
     */
    public void readFullyRange(byte[] b, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            // A single read may return fewer bytes than asked, so the next attempt starts at
            // offset+total; for length 4, a first read of 3 is followed by a request for 1 at
            // offset+3.
            int read = this.read(b, offset + total, length - total);
            if (read < 0) {
                throw new EOFException();
            }
            total += read;
        }
    }

    public ByteOrder getByteOrder() {
        return this.byteBuffer.order();
    }


    public void seekTo(long seekLoc) throws IOException {
        // seekLoc counts from where this wrapper started reading, so only forward moves are
        // possible.
        long diff = seekLoc - position;
        assert (diff >= 0);
        this.skipFully(diff);
    }

    public short readShort() throws IOException {
        // The bytes land at indexes 0 and 1; the rewind resets the ByteBuffer position to 0 so
        // getShort decodes them and does not continue past the previous read.
        readFullyRange(buffer, 0, 2);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer.getShort();
    }

    public int readUnsignedShort() throws IOException {
        // Masking maps the signed result into 0..65535; big-endian bytes FF FE give short -2,
        // which becomes 65534.
        return readShort() & 0xffff;
    }

    public int readInt() throws IOException {
        readFullyRange(buffer, 0, 4);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer.getInt();
    }

    public long readUnsignedInt() throws IOException {
        // The long mask gives 0..4294967295, so an int of -1 becomes 4294967295.
        return readInt() & 0xFFFFFFFFL;
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        // A result of -1 marks end of stream and adds nothing to position.
        position += (result >= 0 ? 1 : 0);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Calling in directly matters: FilterInputStream.read(byte[]) would go through the
        // three-argument override and count the bytes a second time.
        int result = in.read(buffer);
        position += (result >= 0 ? result : 0);
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int result = in.read(buffer, offset, count);
        position += (result >= 0 ? result : 0);
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipResult = in.skip(n);
        position += (skipResult);
        return skipResult;
    }
}
