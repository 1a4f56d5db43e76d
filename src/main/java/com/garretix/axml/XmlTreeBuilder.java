/*
 * Builds a node tree from the chunks that follow the root namespace start, using a stack of open
 * nodes. parse reads the root's start fields, then loops on chunk type words. A start tag adds a
 * node under the current top and becomes the new top, and an end tag pops and finishes the top.
 * The namespace end must find the root on the stack, and it ends parsing.
 */
package com.garretix.axml;

import java.io.IOException;
import java.util.Stack;

public class XmlTreeBuilder {

    private final int startNamespaceType = 0x00100100;
    private final int endNamespaceType = 0x00100101;
    private final int startTagType = 0x00100102;
    private final int endTagType = 0x00100103;
    private final int textType = 0x00100104;
    private NamespaceNode rootNode;
    private Stack<XmlNode> nodeStack;

    public XmlTreeBuilder() {
        rootNode = new NamespaceNode();
        nodeStack = new Stack<>();
    }

    public XmlNode getRoot() {
        return rootNode;
    }

    /**
     * Expects the reader just past the root namespace chunk's type word, where AxmlReader leaves
     * it.
     */
    public void parse(ByteReader reader) throws IOException {
        rootNode.verifyStart(startNamespaceType);
        nodeStack.push(rootNode);
        rootNode.readStart(reader);
        int type;
        do {
            type = reader.readInt();
            switch (type) {
                case textType: {
                    System.out.println("Hello Text");
                    // Skip the rest of the chunk: its size counts the type and size words.
                    int chunkSize = reader.readInt();
                    // A chunkSize of 28 reads five more words, which is 20 bytes.
                    for (int read = 8; read < chunkSize; read += 4) {
                        reader.readInt();
                    }
                    break;
                }
                case startTagType: {
                    XmlTree tree = new XmlTree();
                    tree.verifyStart(startTagType);
                    // Linking to the parent before pushing makes the new element the parent of
                    // every tag that follows until its end tag.
                    nodeStack.peek().addChild(tree);
                    nodeStack.push(tree);
                    tree.readStart(reader);
                    break;
                }
                case endTagType: {
                    // An end tag with only the root open pops the root, and the cast to XmlTree
                    // fails.
                    XmlTree tree = (XmlTree) nodeStack.pop();
                    tree.verifyEnd(endTagType);
                    tree.readEnd(reader);
                    break;
                }
                case endNamespaceType: {
                    XmlNode node = nodeStack.pop();
                    // Reaching the namespace end with an element still open leaves that element on
                    // top, so this check fails.
                    if (!rootNode.equals(node)) {
                        throw new IOException("doc has invalid end");
                    }
                    rootNode.verifyEnd(type);
                    rootNode.readEnd(reader);
                    return;
                }
            }
        } while (true);
    }
}
