/*
 * Reads a resource-id chunk into an int array, starting just after the chunk's type word.
 */
package com.garretix.axml;

import java.io.IOException;

public class ResourceMap {
    private final int headerSize = 4;

    private int size;
    private int[] resourceIds;

    public void read(ByteReader reader) throws IOException {
        size = reader.readInt();
        if (size < headerSize * 2 || size % 4 != 0) {
            throw new IOException("Invalid resource ids size (" + size + ").");
        }
        // The size counts the type and size words, so two words are subtracted: a size of 24 gives
        // 4 ids.
        resourceIds = reader.readIntArray(size / 4 - 2);
    }
}
