/*
 * Writes one key and value into a Gson JsonWriter, choosing a ValueWriter by the value's runtime
 * class. An exact lookup in WRITERS comes first, then Number, List and Map subtypes by
 * assignability. Values with no writer are skipped without writing their key, and each writer
 * catches its own IOException. ListWriter and MapWriter recurse, so nested lists and maps of
 * supported types become nested arrays and objects. ApiRequest.buildBody calls writeValue once per
 * param inside an open object.
 */
package com.garretix.cphone.request;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class JsonWriters {
    private static Map<Class<?>, ValueWriter> WRITERS = new HashMap<>();
    private static ValueWriter NUMBER_WRITER = new NumberWriter();
    private static ValueWriter LIST_WRITER = new ListWriter();
    private static ValueWriter MAP_WRITER = new MapWriter();

    static {
        WRITERS.put(Boolean.class, new BooleanWriter());
        WRITERS.put(Byte.class, NUMBER_WRITER);
        WRITERS.put(Short.class, NUMBER_WRITER);
        WRITERS.put(Integer.class, NUMBER_WRITER);
        WRITERS.put(Long.class, NUMBER_WRITER);
        WRITERS.put(Float.class, NUMBER_WRITER);
        WRITERS.put(Double.class, NUMBER_WRITER);
        WRITERS.put(Number.class, NUMBER_WRITER);
        WRITERS.put(Character.class, new CharWriter());
        WRITERS.put(String.class, new StringValueWriter());
        WRITERS.put(List.class, LIST_WRITER);
        WRITERS.put(ArrayList.class, LIST_WRITER);
        WRITERS.put(LinkedList.class, LIST_WRITER);
        WRITERS.put(Map.class, MAP_WRITER);
        WRITERS.put(HashMap.class, MAP_WRITER);
        WRITERS.put(Hashtable.class, MAP_WRITER);
        WRITERS.put(TreeMap.class, MAP_WRITER);
        WRITERS.put(LinkedHashMap.class, MAP_WRITER);
    }

    /**
     * Example: an AtomicInteger is not in the map but is a Number, so it gets NUMBER_WRITER. A Set
     * matches none of the fallbacks, so null is returned.
     */
    static ValueWriter getWriter(Class<?> cls) {
        ValueWriter writer = WRITERS.get(cls);
        if (writer == null) {
            if (Number.class.isAssignableFrom(cls)) {
                writer = NUMBER_WRITER;
            } else if (List.class.isAssignableFrom(cls)) {
                writer = LIST_WRITER;
            } else if (Map.class.isAssignableFrom(cls)) {
                writer = MAP_WRITER;
            }
        }
        return writer;
    }

    static void writeValue(JsonWriter writer, String key, Object value) {
        // Both null and unsupported values leave the key absent from the output rather than
        // written as JSON null.
        if (value == null) {
            return;
        }
        ValueWriter valueWriter = getWriter(value.getClass());
        if (valueWriter != null) {
            valueWriter.write(writer, key, value);
        }
    }

    interface ValueWriter {
        void write(JsonWriter writer, String label, Object value);
    }

    static class NumberWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            try {
                // A null label means the value is an array element, written without a name.
                if (label != null) {
                    writer.name(label);
                }
                writer.value(value != null ? (Number) value : 0);
            } catch (IOException ie) {

            }
        }
    }

    static class BooleanWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            try {
                if (label != null) {
                    writer.name(label);
                }
                // Writes a JSON boolean, with false when the value is null.
                writer.value(value != null ? (boolean) value : false);
            } catch (IOException ie) {

            }
        }
    }

    static class CharWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            try {
                // Writes the char as a one-character JSON string.
                char ch = value != null ? (char) value : 0;
                if (label != null) {
                    writer.name(label);
                }
                writer.value(ch + "");
            } catch (IOException ie) {

            }
        }
    }

    static class StringValueWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            try {
                String str = (String) value;
                // Null or empty strings are dropped together with their key.
                if (!TextUtils.isEmpty(str)) {
                    if (label != null) {
                        writer.name(label);
                    }
                    writer.value(str);
                }
            } catch (IOException e) {

            }
        }
    }

    static class ListWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            if (value != null) {
                try {
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        // Only the first element's class is looked up, by exact class, and its
                        // writer is used for every element. Example: a list of Integer uses
                        // NUMBER_WRITER for all items. An empty list, or one whose first element's
                        // class is not registered, writes nothing, not even the key.
                        ValueWriter valueWriter = WRITERS.get(list.get(0).getClass());
                        if (valueWriter != null) {
                            if (label != null) {
                                writer.name(label);
                            }
                            writer.beginArray();
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                valueWriter.write(writer, null, it.next());
                            }
                            writer.endArray();
                        }
                    }
                } catch (IOException ie) {

                }
            }
        }
    }

    static class MapWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String label, Object value) {
            if (value != null) {
                try {
                    Map<String, Object> map = (Map<String, Object>) value;
                    // An empty map writes nothing, not even the key. Each entry goes through
                    // writeValue, so null or unsupported values are dropped one by one; keys are
                    // cast to String.
                    if (map != null && !map.isEmpty()) {
                        if (label != null) {
                            writer.name(label);
                        }
                        writer.beginObject();

                        Set<Map.Entry<String, Object>> entries = map.entrySet();
                        Iterator<Map.Entry<String, Object>> it = entries.iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            String key = entry.getKey();
                            Object value2 = entry.getValue();
                            writeValue(writer, key, value2);
                        }
                        writer.endObject();
                    }
                } catch (IOException ie) {

                }
            }
        }
    }

}
