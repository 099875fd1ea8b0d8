package parser;

import Entity.BaseEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonParseUtils {
    public static BaseEntity<String> parseString(String extra) {
        Gson gson = new Gson();
        return gson.fromJson(extra, new TypeToken<BaseEntity<String>>(){}.getType());
    }
}
