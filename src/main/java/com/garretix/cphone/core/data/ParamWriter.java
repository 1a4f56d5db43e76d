/*
 * Writes a named Java value into a Gson JsonWriter by picking a ValueWriter from the value's
 * runtime class: booleans, numbers, characters, strings, lists and string-keyed maps. Lookup tries
 * the exact class in jsonWriters first, then falls back to Number, List or Map by assignability,
 * and any other type is skipped with nothing written. Lists and maps recurse through the same
 * writers, and each writer writes the name only once it knows a value will follow, so a skipped
 * value leaves no dangling name. IOExceptions are caught and ignored inside each writer.
 */
package com.garretix.cphone.core.data;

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
import java.util.TreeMap;

//写JSON 数据的帮助类
class ParamWriter {
    /**
     * Exact-class lookup table, filled once in the static block and only read afterwards.
     */
    private static Map<Class<?>, ValueWriter> jsonWriters;
    static {
        jsonWriters = new HashMap<>();
        jsonWriters.put(Boolean.class, new BooleanWriter());

        ValueWriter numberWriter = new NumberWriter();
        jsonWriters.put(Byte.class, numberWriter);
        jsonWriters.put(Short.class, numberWriter);
        jsonWriters.put(Integer.class, numberWriter);
        jsonWriters.put(Long.class, numberWriter);
        jsonWriters.put(Float.class, numberWriter);
        jsonWriters.put(Double.class, numberWriter);
        jsonWriters.put(Number.class, numberWriter);

        jsonWriters.put(Character.class, new CharWriter());
        jsonWriters.put(String.class, new StringWriter());

        ValueWriter listWriter = new ListWriter();
        jsonWriters.put(List.class, listWriter);
        jsonWriters.put(ArrayList.class, listWriter);
        jsonWriters.put(LinkedList.class, listWriter);

        ValueWriter mapWriter = new MapWriter();
        jsonWriters.put(Map.class, mapWriter);
        jsonWriters.put(HashMap.class, mapWriter);
        jsonWriters.put(Hashtable.class, mapWriter);
        jsonWriters.put(TreeMap.class, mapWriter);
        jsonWriters.put(LinkedHashMap.class, mapWriter);
    }

    static void write(JsonWriter writer, String name, Object value) {
        // value must be non-null because its class is read; an unsupported type writes nothing.
        ValueWriter valueWriter = getWriter(value.getClass());
        if (valueWriter != null) {
            valueWriter.write(writer, name, value);
        }
    }

    static ValueWriter getWriter(Class<?> cls) {
        ValueWriter valueWriter = jsonWriters.get(cls);
        if (valueWriter == null) {
            // E.g. AtomicInteger is not in the table but is a Number, so it gets the number
            // writer.
            if (Number.class.isAssignableFrom(cls)) {
                valueWriter = mNumberWriter;
            } else if (List.class.isAssignableFrom(cls)) {
                valueWriter = mListWriter;
            } else if (Map.class.isAssignableFrom(cls)) {
                valueWriter = mMapWriter;
            }
        }
        return valueWriter;
    }

    /**
     * Assigned after the static block in textual order, which works because getWriter only runs
     * after class initialization has finished.
     */
    static private ValueWriter mNumberWriter = new NumberWriter();
    static private ValueWriter mListWriter = new ListWriter();
    static private ValueWriter mMapWriter = new MapWriter();

    static interface ValueWriter {
        void write(JsonWriter writer, String valueName, Object value);
    }

    static class BooleanWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String valueName, Object value) {
            try {
                if (valueName != null) {
                    writer.name(valueName);
                }
                // Null writes false.
                boolean bValue = false;
                if (value != null) {
                    bValue = (Boolean)value;
                }
                writer.value(bValue);
            } catch (IOException e) {

            }
        }
    }

    static class NumberWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String valueName, Object value) {
            try {
                if (valueName != null) {
                    writer.name(valueName);
                }
                // Null writes 0.
                Number number = 0;
                if (value != null) {
                    number = (Number)value;
                }
                writer.value(number);
            } catch (IOException e) {

            }
        }
    }

    static class CharWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String valueName, Object value) {
            try {
                // Written as a one-character JSON string; null becomes the char with code 0.
                char cValue = 0;
                if (value != null) {
                    cValue = (char)value;
                }
                if (valueName != null) {
                    writer.name(valueName);
                }
                writer.value("" + cValue);
            } catch (IOException e) {

            }
        }
    }

    static class  StringWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String valueName, Object value) {
            try {
                String strValue = (String)value;
                // Null or empty strings are left out together with their name, so the key is
                // absent from the object; inside an array the element is dropped, e.g. "a", "",
                // "b" gives ["a","b"].
                if (!TextUtils.isEmpty(strValue)) {
                    if (valueName != null) {
                        writer.name(valueName);
                    }
                    writer.value(strValue);
                }
            } catch (IOException e) {

            }
        }
    }

    static class ListWriter implements ValueWriter {
        @Override
       public void write(JsonWriter writer, String valueName, Object value) {
            try {
                List values= (List)value;
                // Null or empty lists are omitted entirely, name included.
                if (values == null || values.isEmpty()) {
                    return;
                }

                // The element writer comes from the first element's exact class, without the
                // assignability fallback, and is used for all elements; e.g. a list starting with
                // a String writes every element as a string.
                ValueWriter subWriter = jsonWriters.get(values.get(0).getClass());
                if (subWriter == null) {
                    return;
                }

                if (valueName != null) {
                    writer.name(valueName);
                }

                writer.beginArray();
                for (Object val : values) {
                    // Array entries take no name.
                    subWriter.write(writer, null, val);
                }
                writer.endArray();

            } catch (IOException e) {

            }
        }
    }

    static class MapWriter implements ValueWriter {
        @Override
        public void write(JsonWriter writer, String valueName, Object value) {
            try {
                Map values = (Map)value;
                // Null or empty maps are omitted together with their name.
                if (values == null || values.isEmpty()) {
                    return;
                }

                if (valueName != null) {
                    writer.name(valueName);
                }

                writer.beginObject();

                final Iterator entries = values.entrySet().iterator();
                while (entries.hasNext()) {
                    final Map.Entry entry = (Map.Entry) entries.next();
                    // Keys are cast to String and become the JSON property names.
                    final String key = (String)entry.getKey();
                    final Object subValue = entry.getValue();
                    // 按值的类型选择写入方式
                    if (subValue != null) {
                        // Goes back through ParamWriter.write, so nested lists and maps are
                        // handled and unsupported values are left out.
                        ParamWriter.write(writer, key, subValue);
                    }
                }

                writer.endObject();
            } catch (IOException e) {

            }
        }
    }

}
