/*
 * Part of the company server stand-in (see CompanyServer): start, login and account calls.
 * Login users are the "users" section of the seed data; the pictures it hands out are its files under core/.
 */
package companyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import companyserver.CompanyServer.Answer;

class CoreCalls {

    /** The keys of a user that the login answer's data carries. */
    private static final String[] LOGIN_KEYS =
            {"usrtype", "custflag", "param_ifnormalcust", "fIfSuitOrd", "fIfCheckAcc", "param_cstdispstkqry"};

    static void register(final CompanyServer server) {
        server.on("/default_m.aspx", "login", request -> {
            JsonObject user = user(server, request.get("arg0"), request.get("arg1"));
            JsonObject answer = new JsonObject();
            if (user == null) {
                answer.addProperty("success", "false");
                answer.addProperty("msg", "用户名或密码错误");
                return Answer.json(answer);
            }
            JsonObject data = new JsonObject();
            for (String key : LOGIN_KEYS) {
                data.addProperty(key, text(user, key));
            }
            answer.addProperty("success", "true");
            answer.add("data", data);
            return Answer.json(answer);
        });
        server.on("/default_m.aspx", "getinfo", request -> {
            JsonObject user = user(server, request.get("arg0"), request.get("arg1"));
            return Answer.text(user == null ? "" : text(user, "name") + "$" + text(user, "company"));
        });
        server.on("/default_m.aspx", "updatepwd", request -> {
            JsonObject user = user(server, request.get("arg0"), request.get("arg1"));
            if (user == null) return Answer.text("0");
            user.addProperty("password", request.get("arg2"));
            return Answer.text("1");
        });
        server.on("/default_m.aspx", "getcustflag", request -> {
            JsonObject user = user(server, request.get("arg0"), null);
            return Answer.text(user == null ? "" : text(user, "custflag"));
        });
        server.on("/default_m.aspx", "logout", request -> Answer.text("1"));
        server.on("/default_m.aspx", "getwelcome", request -> Answer.text(picture(server, "/core/welcome.png")));
        server.on("/default_m.aspx", "getlogo", request -> Answer.text(picture(server, "/core/logo.png")));
        server.on("/default_m.aspx", "getadv", request -> Answer.text(picture(server, "/core/adv.png")));
    }

    /** The user with this code (and password, unless null); null when there is none. */
    private static JsonObject user(CompanyServer server, String code, String password) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "code").equalsIgnoreCase(code)
                    && (password == null || text(user, "password").equals(password))) {
                return user;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** The path of a picture the server holds, "0" when it has none. */
    private static String picture(CompanyServer server, String path) {
        return server.file(path) == null ? "0" : path;
    }
}
