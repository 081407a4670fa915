package com.eh.android.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON (de)serialisation of the service DTOs, whose field names come from their
 * {@code @SerializedName} annotations. Null fields are left out.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    /** @throws com.google.gson.JsonSyntaxException when the text is not valid JSON for the type */
    public static <T> T deserialize(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * @param nullOnError when true a text that does not parse gives null instead of an exception
     */
    public static <T> T deserialize(String json, Class<T> type, boolean nullOnError) {
        try {
            return deserialize(json, type);
        } catch (JsonParseException e) {
            if (!nullOnError) {
                throw e;
            }
            return null;
        }
    }
}
