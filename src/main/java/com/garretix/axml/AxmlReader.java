/*
 * Parses an Android binary XML document from a stream into a string pool, a resource-id map and a
 * node tree, and lets callers look up the manifest element by name. parse wraps the stream in a
 * little-endian ByteReader and checks the leading magic word. It then reads one chunk type word at
 * a time and hands the reader to the matching chunk parser, which consumes the rest of that chunk.
 * The chunks are expected in a fixed order: string pool, resource map, XML tree.
 */
package com.garretix.axml;

import java.io.IOException;
import java.io.InputStream;

public class AxmlReader {
    /**
     * Chunk type words as read little-endian; the XML tree type is the same word that opens the
     * root namespace chunk.
     */
    private final int magicValue = 0x00080003;
    private final int stringPoolType = 0x001C0001;
    private final int resourceMapType = 0x00080180;
    private final int xmlTreeType = 0x00100100;

    private final String manifestTag = "manifest";
    private final String applicationTag = "application";

    private int fileSize;
    private StringPool stringPool;
    private ResourceMap resourceMap;
    private XmlTreeBuilder xmlTree;

    private void readStringPool(ByteReader reader) throws IOException {
        StringPool pool = new StringPool();
        pool.read(reader);
        stringPool = pool;
    }

    private void readResourceMap(ByteReader reader) throws IOException {
        ResourceMap map = new ResourceMap();
        map.read(reader);
        resourceMap = map;
    }

    private void readXmlTree(ByteReader reader) throws IOException {
        XmlTreeBuilder tree = new XmlTreeBuilder();
        tree.parse(reader);
        xmlTree = tree;
    }

    public StringPool getStringPool() {
        return stringPool;
    }

    public void parse(InputStream stream) throws IOException {
        // false selects little-endian byte order for every value read below.
        ByteReader reader = new ByteReader(stream, false);
        int type = reader.readInt();
        if (type != magicValue) {
            throw new RuntimeException("Not valid AXML format");
        }
        fileSize = reader.readInt();
        // Each type word is consumed whether or not it matches, so a chunk parser always starts
        // just past its type word.
        type = reader.readInt();
        if (type == stringPoolType) {
            readStringPool(reader);
        }
        type = reader.readInt();
        if (type == resourceMapType) {
            readResourceMap(reader);
        }
        type = reader.readInt();
        if (type == xmlTreeType) {
            readXmlTree(reader);
        }
    }

    /**
     * Scans only the direct children of the root namespace node and resolves each child's name
     * index through the string pool. Returns null when none matches; parse must have run first, or
     * xmlTree is null.
     */
    public XmlNode getManifestNode() {
        for (XmlNode node : xmlTree.getRoot().getChildren()) {
            if (manifestTag.equals(stringPool.getString(((XmlTree) node).getNameIndex()))) {
                return node;
            }
        }
        return null;
    }
}
