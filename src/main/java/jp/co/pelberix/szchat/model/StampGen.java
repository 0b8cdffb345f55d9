/*
 * Converts Stamp objects to and from JSON, using a pull parser to read and JsonUtil to write.
 * Every string, stream and parser overload of getList and get ends in the parser-based version,
 * which reads events in strict order. getList walks an array and hands each element to get. get
 * reads keys one at a time and lets parseValue fill the matching Stamp field. When writing,
 * encodeList and encode decide how null is written, then delegate to encodeNullToNull and
 * encodeValue, which emit the same eleven key names parseValue matches.
 */
package jp.co.pelberix.szchat.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class StampGen {
    /**
     * Parses with no listener; a top-level JSON null gives null rather than an empty list.
     */
    public static List<Stamp> getList(String response) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(response), null);
    }

    public static List<Stamp> getList(String response, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser jpp = JsonPullParser.newParser(response);
        return getList(jpp, listener);
    }

    public static List<Stamp> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    public static List<Stamp> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser jpp = JsonPullParser.newParser(is);
        return getList(jpp, listener);
    }

    public static List<Stamp> getList(JsonPullParser jpp) throws IOException, JsonFormatException {
        return getList(jpp, null);
    }

    /**
     * The parser must sit just before the array, because the first getEventType consumes its
     * opening event. A listener, if given, is told of each element as get finishes it, or once of
     * null when the value is null; it is never told about the list itself.
     */
    public static List<Stamp> getList(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<Stamp> list = new ArrayList<Stamp>();

        JsonPullParser.State state = jpp.getEventType();
        // Null returns null instead of an empty list, so callers can tell an absent array from an
        // empty one.
        if(state == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if(state == JsonPullParser.State.START_ARRAY) {
            // read
        } else if(state == JsonPullParser.State.START_HASH) {
            throw new JsonFormatException("not started '['!, Do you want the json hash?");
        } else {
            throw new JsonFormatException("not started '['!");
        }

        // lookAhead peeks without consuming, which leaves each element's opening event for get to
        // read; for [{...},{...}] the loop runs twice and stops on the peeked END_ARRAY. A null
        // element is added to the list as null.
        while(jpp.lookAhead() != JsonPullParser.State.END_ARRAY) {
            Stamp obj = StampGen.get(jpp, listener);
            list.add(obj);
        }

        // consume END_ARRAY
        jpp.getEventType();

        return list;
    }

    public static Stamp get(String response) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(response), null);
    }

    public static Stamp get(String response, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser jpp = JsonPullParser.newParser(response);
        return get(jpp, listener);
    }

    public static Stamp get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    public static Stamp get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser jpp = JsonPullParser.newParser(is);
        return get(jpp, listener);
    }

    public static Stamp get(JsonPullParser jpp) throws IOException, JsonFormatException {
        return get(jpp, null);
    }

    /**
     * Reads one object from its opening event through its END_HASH, so a caller such as getList
     * finds the parser at the next element. Keys may come in any order, and a repeated key
     * overwrites the value set earlier.
     */
    public static Stamp get(JsonPullParser jpp, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        Stamp obj = new Stamp();

        JsonPullParser.State state = jpp.getEventType();
        if(state == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if(state == JsonPullParser.State.START_HASH) {
            // read
        } else if(state == JsonPullParser.State.START_ARRAY) {
            throw new JsonFormatException("not started '{'! Do you want the json array?");
        } else {
            throw new JsonFormatException("not started '{'!");
        }

        // Each pass consumes one key, and parseValue or discardValue must then consume its value;
        // otherwise the next getEventType would meet a value where a KEY is required and throw.
        do {
            state = jpp.getEventType();
            if(state == JsonPullParser.State.END_HASH) {
                break;
            }
            if(state != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. "+state);
            }
            String key = jpp.getValueString();

            boolean result = StampGen.parseValue(jpp, listener, key, obj);
            if(!result) {
                // Keys this class does not map are skipped instead of failing the parse.
                jpp.discardValue();
            }
        } while(true);

        // The listener sees the object only after all of its fields are filled.
        if (listener != null) {
            listener.onAdd(obj);
        }

        return obj;
    }

    /**
     * Returns true only when it recognised the key and consumed its value; for each known key it
     * first advances one event to the value, then reads it. Integer fields are read as long and
     * narrowed with an int cast that keeps the low 32 bits, so 4294967297 becomes 1; category
     * keeps the full long.
     */
    public static boolean parseValue(JsonPullParser jpp, OnJsonObjectAddListener listener, String key, Stamp obj) throws IOException, JsonFormatException {
        if("category".equals(key)) {
            jpp.getEventType();
            obj.setCategory(jpp.getValueLong());
            return true;
        }
        if("direction_type".equals(key)) {
            jpp.getEventType();
            obj.setDirectionType((int)jpp.getValueLong());
            return true;
        }
        if("dl_type".equals(key)) {
            jpp.getEventType();
            obj.setDlType((int)jpp.getValueLong());
            return true;
        }
        if("expire_days".equals(key)) {
            jpp.getEventType();
            obj.setExpireDays((int)jpp.getValueLong());
            return true;
        }
        if("file_type".equals(key)) {
            jpp.getEventType();
            obj.setFileType((int)jpp.getValueLong());
            return true;
        }
        if("image".equals(key)) {
            jpp.getEventType();
            obj.setImage(jpp.getValueString());
            return true;
        }
        if("image_thum".equals(key)) {
            jpp.getEventType();
            obj.setImageThum(jpp.getValueString());
            return true;
        }
        if("local_image".equals(key)) {
            jpp.getEventType();
            obj.setLocalImage(jpp.getValueString());
            return true;
        }
        if("local_image_thum".equals(key)) {
            jpp.getEventType();
            obj.setLocalImageThum(jpp.getValueString());
            return true;
        }
        if("stamp_id".equals(key)) {
            jpp.getEventType();
            obj.setStampId((int)jpp.getValueLong());
            return true;
        }
        if("version".equals(key)) {
            jpp.getEventType();
            obj.setVersion((int)jpp.getValueLong());
            return true;
        }
        // False tells get to discard the value itself.
        return false;
    }

    /**
     * Wraps the stream with JsonPullParser.DEFAULT_CHARSET; the writer is flushed but never
     * closed, so the stream stays open for the caller.
     */
    public static void encodeList(OutputStream os, List<? extends Stamp> list) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        StampGen.encodeListNullToBlank(writer, list);
    }

    public static void encodeList(Writer writer, List<? extends Stamp> list) throws IOException {
        StampGen.encodeListNullToBlank(writer, list);
    }

    /**
     * A null list becomes [] so the output is still an array; a non-null list is passed on to
     * encodeListNullToNull.
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends Stamp> list) throws IOException {
        if(list == null) {
            writer.write("[]");
            writer.flush();
        } else {
            StampGen.encodeListNullToNull(writer, list);
        }
    }

    /**
     * Writes elements in list order with a separator only between neighbours: with three items the
     * separators follow indexes 0 and 1, so there is no trailing comma. Null elements come out as
     * null, and a null list writes the literal null.
     */
    public static void encodeListNullToNull(Writer writer, List<? extends Stamp> list) throws IOException {
        if(list != null) {
            JsonUtil.startArray(writer);
            int size = list.size();
            for(int i=0;i<size;i++) {
                StampGen.encodeNullToNull(writer, list.get(i));
                if(i+1 < size) {
                    JsonUtil.addSeparator(writer);
                }
            }
            JsonUtil.endArray(writer);
            writer.flush();
        } else {
            writer.write("null");
            writer.flush();
        }
    }

    /**
     * Same writer handling as encodeList: flushed, not closed.
     */
    public static void encode(OutputStream os, Stamp obj) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
        StampGen.encodeNullToBlank(writer, obj);
    }

    public static void encode(Writer writer, Stamp obj) throws IOException {
        StampGen.encodeNullToBlank(writer, obj);
    }

    /**
     * A null stamp becomes an empty object {} here, whereas encodeNullToNull would write null;
     * only non-null stamps reach that method from this one.
     */
    public static void encodeNullToBlank(Writer writer, Stamp obj) throws IOException {
        if(obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            StampGen.encodeNullToNull(writer, obj);
        }
    }

    /**
     * The null branch does not flush; inside encodeListNullToNull, the flush after the closing
     * bracket writes it out.
     */
    public static void encodeNullToNull(Writer writer, Stamp obj) throws IOException {
        if(obj == null) {
            writer.write("null");
        } else {
            JsonUtil.startHash(writer);
            StampGen.encodeValue(writer, obj);
            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * Writes each field as a key and value, with a separator after every pair but the last, and no
     * braces, which callers add. The key names must stay identical to those in parseValue for
     * output to parse back, so a new field has to be added in both places. Always returns true.
     */
    public static boolean encodeValue(Writer writer, Stamp obj) throws IOException {
        JsonUtil.putKey(writer, "category");
        JsonUtil.put(writer, obj.getCategory());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "direction_type");
        JsonUtil.put(writer, obj.getDirectionType());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "dl_type");
        JsonUtil.put(writer, obj.getDlType());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "expire_days");
        JsonUtil.put(writer, obj.getExpireDays());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "file_type");
        JsonUtil.put(writer, obj.getFileType());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "image");
        JsonUtil.put(writer, obj.getImage());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "image_thum");
        JsonUtil.put(writer, obj.getImageThum());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "local_image");
        JsonUtil.put(writer, obj.getLocalImage());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "local_image_thum");
        JsonUtil.put(writer, obj.getLocalImageThum());
        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "stamp_id");
        JsonUtil.put(writer, obj.getStampId());
        JsonUtil.addSeparator(writer);

        // The last pair has no separator after it; a field appended after it needs one placed
        // before it.
        JsonUtil.putKey(writer, "version");
        JsonUtil.put(writer, obj.getVersion());
        return true;
    }

}
