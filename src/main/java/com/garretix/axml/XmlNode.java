/*
 * Base for nodes of the parsed tree: it holds child nodes and the two header words that follow the
 * type word of a node's start and end chunks. Subclasses call readStart and readEnd first, then
 * read their own fields.
 */
package com.garretix.axml;

import com.garretix.model.Pair;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class XmlNode {
    /**
     * first holds the first header word of the start chunk and second that of the end chunk;
     * endPosition does the same for the second header word.
     */
    public Pair<Integer, Integer> startPosition = new Pair<>();
    public Pair<Integer, Integer> endPosition = new Pair<>();
    /**
     * Null until the first addChild, so getChildren returns null for a node that never received
     * one; a null child creates the list but is not added.
     */
    private List<XmlNode> children;

    public XmlNode() {
        endPosition.first = 0;
        endPosition.second = 0;
    }

    public void checkType(int target, int current) throws IOException{
        if (current != target) {
            throw new IOException("Can't read current node");
        }
    }

    public void addChild(XmlNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        if (child != null) {
            children.add(child);
        }
    }

    public void readStart(ByteReader reader) throws IOException {
        startPosition.first = reader.readInt();
        endPosition.first = reader.readInt();
    }

    public void readEnd(ByteReader reader) throws IOException {
        startPosition.second = reader.readInt();
        endPosition.second = reader.readInt();
    }

    public List<XmlNode> getChildren() {
        return children;
    }
}
