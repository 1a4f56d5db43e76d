/*
 * Decodes a string-pool chunk into a list of UTF-16 strings and a list of styles, starting just
 * after the chunk's type word. read takes six header words, then the string and style offset
 * tables, then the string bytes and the style words, in that order. The reader must therefore sit
 * at each block as it comes. getString serves lookups by index after read.
 */
package com.garretix.axml;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StringPool {

    private int chunkSize;
    private int stringCount;
    private int styleCount;
    private int flags;
    private int stringsStart;
    private int stylesStart;

    private int[] stringOffsets;
    private int[] styleOffsets;

    private List<String> strings;
    private List<Style> styles;

    /**
     * Combines a little-endian low and high byte into one value.
     */
    private short combineBytes(short low, short high) {
        return (short) ((high << 8) + low);
    }

    public String getString(int index) {
        // Out-of-range indexes and a pool with no strings yield an empty string rather than an
        // exception.
        if (strings == null || index < 0 || index >= strings.size()) {
            return "";
        }
        return strings.get(index);
    }

    public void read(ByteReader reader) throws IOException {
        chunkSize = reader.readInt();
        stringCount = reader.readInt();
        styleCount = reader.readInt();
        flags = reader.readInt();
        stringsStart = reader.readInt();
        stylesStart = reader.readInt();
        if (stringCount < 0 || styleCount < 0) {
            throw new IOException("Invalid string pool counts (" + stringCount + ", " + styleCount + ").");
        }
        if (stringCount > 0) {
            stringOffsets = reader.readIntArray(stringCount);
            strings = new ArrayList<>(stringCount);
        }
        if (styleCount > 0) {
            styleOffsets = reader.readIntArray(styleCount);
            styles = new ArrayList<>();
        }
        if (stringCount > 0) {
            // String data runs from stringsStart to the styles block, or to the chunk end when
            // there is none, and is read straight after the offset tables.
            int stringSize = (stylesStart == 0 ? chunkSize : stylesStart) - stringsStart;
            byte[] raw = reader.readByteArray(stringSize);
            for (int i = 0; i < stringCount; i++) {
                // Offsets are relative to the start of the string data. Each entry is a 16-bit
                // little-endian char count followed by that many UTF-16LE code units; for example,
                // bytes 02 00 41 00 42 00 give "AB".
                int offset = stringOffsets[i];
                if (offset < 0 || offset > raw.length - 2) {
                    throw new IOException("Invalid string offset (" + offset + ").");
                }
                short charsCount = combineBytes((short) (raw[offset] & 0xFF), (short) raw[offset + 1]);
                if (charsCount < 0 || charsCount * 2 > raw.length - offset - 2) {
                    throw new IOException("Invalid string length (" + charsCount + ").");
                }
                strings.add(i, new String(raw, offset + 2, charsCount * 2, Charset.forName("UTF-16LE")));
            }
        }
        if (styleCount > 0) {
            // Style words run from stylesStart to the chunk end; a size not divisible by 4 drops
            // the trailing bytes.
            int styleSize = chunkSize - stylesStart;
            int[] raw = reader.readIntArray(styleSize / 4);
            for (int i = 0; i < styleCount; i++) {
                int offset = styleOffsets[i] >> 2;
                // Style offsets count bytes, so they are turned into int positions. An offset equal
                // to the length gives a style with no spans.
                if (offset < 0 || offset > raw.length) {
                    throw new IOException("Invalid style offset (" + offset + ").");
                }
                int index = offset;
                // Each style is a run of words ending at 0xFFFFFFFF; for raw words 5, 0, 3,
                // 0xFFFFFFFF at offset 0, the copied data is 5, 0, 3.
                while (index < raw.length && raw[index] != 0xFFFFFFFF) {
                    index++;
                }
                int[] data = new int[index - offset];
                System.arraycopy(raw, offset, data, 0, data.length);
                Style style = Style.parse(data);
                styles.add(style);
            }
        }
    }

    /**
     * Holds the spans of one styled string, in the order they appear in the chunk.
     */
    public static class Style {
        List<StyleSpan> spans;

        public Style() {
            spans = new ArrayList<>();
        }

        /**
         * Splits data into consecutive triples of name index, first char and last char, adding
         * each span once its third word is read. Data of length 3 gives one span, empty data gives
         * a style with no spans, and a length not divisible by 3 is rejected.
         */
        public static Style parse(int[] data) throws IOException {
            if (data == null || data.length % 3 != 0) {
                throw new IOException("Fail to parse style");
            }
            Style style = new Style();
            StyleSpan span = null;
            for (int i = 0; i < data.length; i++) {
                if (i % 3 == 0) {
                    span = new StyleSpan();
                }
                switch (i % 3) {
                    case 0: {
                        span = new StyleSpan();
                        span.nameIndex = data[i];
                        break;
                    }
                    case 1: {
                        span.firstChar = data[i];
                        break;
                    }
                    case 2: {
                        span.lastChar = data[i];
                        style.spans.add(span);
                        break;
                    }
                }
            }
            return style;
        }
    }

    /**
     * One styled range: a name index plus the first and last character positions it covers.
     */
    public static class StyleSpan {
        public int nameIndex;
        public int firstChar;
        public int lastChar;
    }
}
