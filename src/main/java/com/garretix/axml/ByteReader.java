/*
 * Reads fixed-width integers and raw byte runs from a buffered stream in a chosen byte order,
 * counting the bytes consumed in position. readValue assembles single values byte by byte, while
 * arrays are read as bytes and reinterpreted through a ByteBuffer. An early end of stream raises
 * EOFException.
 */
package com.garretix.axml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteReader {
    private InputStream input;
    private int position;
    private boolean bigEndian;

    public ByteReader() {
    }

    public ByteReader(InputStream input, boolean bigEndian) {
        setInput(input, bigEndian);
    }

    public final int readShort() throws IOException {
        return readValue(2);
    }

    /**
     * Assembles byteCount bytes into an int. Little-endian puts the first byte lowest, so bytes 03
     * 00 08 00 give 0x00080003, while big-endian gives 0x03000800. A byteCount of 0 returns 0
     * without reading, and four bytes with the top bit set yield a negative int.
     */
    public final int readValue(int byteCount) throws IOException {
        if (byteCount < 0 || byteCount > 4) {
            throw new IllegalArgumentException();
        }
        int result = 0;
        int value = 0;
        if (bigEndian) {
            for (int i = (byteCount - 1) * 8; i >= 0; i -= 8) {
                if ((value = input.read()) == -1) throw new EOFException();
                position++;
                result |= (value << i);
            }
        } else {
            for (int i = 0, e = byteCount * 8; i != e; i += 8) {
                if ((value = input.read()) == -1) throw new EOFException();
                position++;
                result |= (value << i);
            }
        }
        return result;
    }

    /**
     * Wrapping in a BufferedInputStream keeps the byte-at-a-time reads of readValue off the
     * underlying stream; the position restarts at zero for the new input.
     */
    public final void setInput(InputStream input, boolean bigEndian) {
        this.input = new BufferedInputStream(input);
        this.bigEndian = bigEndian;
        this.position = 0;
    }

    /**
     * Fills count slots from offset, one readInt at a time; if the array is too small, an
     * ArrayIndexOutOfBoundsException is thrown after some bytes are already consumed.
     */
    public final void readInts(int[] values, int offset, int count) throws IOException {
        while (count > 0) {
            values[offset] = readInt();
            count--;
            offset++;
        }
    }

    public final int readInt() throws IOException {
        return readValue(4);
    }

    public final int[] readIntArray(int count) throws IOException {
        // The upper bound keeps count * 4 from overflowing int.
        if (count < 0 || count > Integer.MAX_VALUE / 4) {
            throw new IOException("Invalid int count (" + count + ").");
        }
        byte[] raw = readByteArray(count * 4);
        int[] result = new int[count];
        ByteBuffer.wrap(raw)
                .order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN)
                .asIntBuffer()
                .get(result);
        return result;
    }

    public final byte[] readByteArray(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid byte count (" + count + ").");
        }
        // Reads in blocks of at most 8192 bytes and loops because read may return fewer bytes than
        // asked. The output buffer starts no larger than count, so small reads allocate little,
        // and a count of 0 returns an empty array.
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, buffer.length));
        int remaining = count;
        while (remaining > 0) {
            int read = input.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            position += read;
            remaining -= read;
        }
        return out.toByteArray();
    }
}
