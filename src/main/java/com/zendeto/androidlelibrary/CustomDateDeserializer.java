/*
 * Gson adapter for Joda DateTime that parses the element's string with DateTime.parse. A badly
 * formed string raises IllegalArgumentException, which is rethrown as JsonParseException so that
 * Gson reports it as a parse failure.
 */
package com.zendeto.androidlelibrary;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Reads a DateTime from an ISO-8601 string such as "2019-05-01T10:15:00Z".
 */
public class CustomDateDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return DateTime.parse(json.getAsString());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
