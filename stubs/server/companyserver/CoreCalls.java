/*
 * Part of the company server stand-in (see CompanyServer): start, login, account, main menu and settings calls (issues 2 and 3).
 * Login users are the "users" section of the seed data.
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
                data.addProperty(key, user.get(key).getAsString());
            }
            answer.addProperty("success", "true");
            answer.add("data", data);
            return Answer.json(answer);
        });
        server.on("/default_m.aspx", "getinfo", request -> {
            JsonObject user = user(server, request.get("arg0"), request.get("arg1"));
            return Answer.text(user == null ? "" : user.get("name").getAsString() + "$" + user.get("company").getAsString());
        });
        server.on("/default_m.aspx", "updatepwd", request -> {
            JsonObject user = user(server, request.get("arg0"), request.get("arg1"));
            if (user == null || request.get("arg2").isEmpty()) return Answer.text("0");
            user.addProperty("password", request.get("arg2"));
            return Answer.text("1");
        });
    }

    /** The user with this code and password; null when there is none. */
    private static JsonObject user(CompanyServer server, String code, String password) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("code").getAsString().equalsIgnoreCase(code) && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }
}
