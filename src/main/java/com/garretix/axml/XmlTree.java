package com.garretix.axml;

import java.io.IOException;

/**
 * An element: its start tag chunk (name and attributes) and its end tag chunk.
 */
public class XmlTree extends XmlNode {
    private final int startChunkType = 0x00100102;
    private final int endChunkType = 0x00100103;

    private int namespaceIndex;
    private int nameIndex;
    private Attribute[] attributes = new Attribute[0];

    /**
     * One attribute: name as a string pool index, the raw string index (-1 when none), the value's
     * data type and its data (a string pool index for strings, the number for integers).
     */
    public static class Attribute {
        public int nameIndex;
        public int rawValueIndex;
        public int dataType;
        public int data;
    }

    public void verifyStart(int type) throws IOException {
        checkType(startChunkType, type);
    }

    @Override
    public void readStart(ByteReader reader) throws IOException {
        super.readStart(reader);
        // comment index
        reader.readInt();
        namespaceIndex = reader.readInt();
        nameIndex = reader.readInt();
        // attribute start and size (two shorts)
        reader.readInt();
        // attribute count (low short) and id index (high short)
        int attributeCount = reader.readInt() & 0xFFFF;
        // class and style indexes (two shorts)
        reader.readInt();
        attributes = new Attribute[attributeCount];
        for (int i = 0; i < attributeCount; i++) {
            Attribute attribute = new Attribute();
            reader.readInt(); // namespace
            attribute.nameIndex = reader.readInt();
            attribute.rawValueIndex = reader.readInt();
            attribute.dataType = reader.readInt() >>> 24;
            attribute.data = reader.readInt();
            attributes[i] = attribute;
        }
    }

    public void verifyEnd(int type) throws IOException {
        checkType(endChunkType, type);
    }

    @Override
    public void readEnd(ByteReader reader) throws IOException {
        super.readEnd(reader);
        reader.readInt();
        int namespace = reader.readInt();
        int name = reader.readInt();
        if (namespace != namespaceIndex || name != nameIndex) {
            throw new IOException("Invalid end element");
        }
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }
}
