/*
 * Deserializes a JSON string into BaseEntity<String>. The anonymous TypeToken subclass keeps the
 * generic argument that erasure would drop.
 */
package parser;

import Entity.BaseEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonParseUtils {
    public static BaseEntity<String> parseString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<BaseEntity<String>>(){}.getType());
    }
}
