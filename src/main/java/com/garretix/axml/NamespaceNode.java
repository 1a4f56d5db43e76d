/*
 * Represents a namespace start and end chunk pair: the start records a prefix and a URI index, and
 * the end must repeat the same two indexes. The type checks use the fixed namespace chunk types.
 */
package com.garretix.axml;

import java.io.IOException;

public class NamespaceNode extends XmlNode {
    private final int startChunkType = 0x00100100;
    private final int endChunkType = 0x00100101;

    private int prefixIndex;
    private int uriIndex;

    public void verifyStart(int type) throws IOException {
        checkType(startChunkType, type);
    }

    @Override
    public void readStart(ByteReader reader) throws IOException {
        super.readStart(reader);
        // Skips the word between the two header words read by XmlNode and the prefix index.
        reader.readInt();
        prefixIndex = reader.readInt();
        uriIndex = reader.readInt();
    }

    public void verifyEnd(int type) throws IOException {
        checkType(endChunkType, type);
    }

    @Override
    public void readEnd(ByteReader reader) throws IOException {
        super.readEnd(reader);
        reader.readInt();
        int prefix = reader.readInt();
        int uri = reader.readInt();
        // A mismatched pair means the end chunk closes a different namespace than this node
        // opened.
        if (prefix != prefixIndex || uri != uriIndex) {
            throw new IOException("Invalid end element");
        }
    }
}
