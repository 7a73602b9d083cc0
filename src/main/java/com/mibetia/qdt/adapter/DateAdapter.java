package com.mibetia.qdt.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mibetia.qdt.utils.DateUtil;

import java.io.IOException;
import java.util.Date;

/**
 * Gson adapter for Date fields: the server sends epoch milliseconds. A number is read as millis; a
 * string may hold millis, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null and "" give null. Written as
 * millis.
 */
public class DateAdapter extends TypeAdapter<Date> {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime());
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            return new Date(in.nextLong());
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        Date date = DateUtil.parse(text, PATTERNS);
        if (date != null) {
            return date;
        }
        throw new JsonSyntaxException("Unparseable date: \"" + text + "\" at " + in.getPath());
    }
}
