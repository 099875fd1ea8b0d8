/*
 * Part of the company server stand-in (see CompanyServer): the main menu's calls: rights, role switches, balance,
 * badge counts, push registration and error reports. Its data is the "menu" section of the seed data:
 * the switches ("params"), each user's balance and menu rights ("users"), the custom orders the badges count
 * ("customOrders", state "define" = awaiting the customer's confirmation, "refuse" = refused), and what the app
 * sends ("registrations": push id by user code, "errorReports").
 */
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import companyserver.CompanyServer.Answer;

class MenuCalls {

    static void register(final CompanyServer server) {
        server.on("/default_m.aspx", "updregistrate", request -> {
            menu(server).getAsJsonObject("registrations").addProperty(request.get("fccode"), request.get("fregid"));
            return Answer.text("1");
        });
        server.on("/default_m.aspx", "getdefinenum", request -> Answer.text(count(server, request.get("arg0"), "define")));
        server.on("/default_m.aspx", "getrefusenum", request -> Answer.text(count(server, request.get("arg0"), "refuse")));
        server.on("/web/mob/GetCstAmt.ashx", "getcstamt", request -> {
            JsonObject user = user(server, request.get("fusrid"));
            JsonArray table = new JsonArray();
            if (user != null) {
                JsonObject row = new JsonObject();
                row.addProperty("fAmt", user.get("balance").getAsString() + ";");
                table.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("table", table);
            return Answer.json(answer);
        });
        server.on("/Web/MOB/CommonApi.ashx", null, request -> {
            String method = request.get("method");
            JsonElement data = null;
            if (method.equalsIgnoreCase("getparam")) {
                data = menu(server).getAsJsonObject("params").get(request.get("param"));
            } else if (method.equalsIgnoreCase("getmenuright")) {
                JsonObject user = user(server, request.get("usrcode"));
                data = user == null ? null : user.get("rights");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", data == null ? "false" : "true");
            if (data == null) {
                answer.addProperty("msg", "没有找到数据");
            } else {
                answer.add("data", data);
            }
            return Answer.json(answer);
        });
        server.on("/web/mob/dlvmst.aspx", "errorreport", request -> {
            JsonObject report = new JsonObject();
            report.addProperty("authcode", request.get("arg0"));
            report.addProperty("url", request.get("arg1"));
            report.addProperty("entity", request.get("arg2"));
            menu(server).getAsJsonArray("errorReports").add(report);
            return Answer.text("1");
        });
    }

    private static JsonObject menu(CompanyServer server) {
        return server.data.getAsJsonObject("menu");
    }

    /** The menu data of the user with this code; null when there is none. */
    private static JsonObject user(CompanyServer server, String code) {
        for (Map.Entry<String, JsonElement> user : menu(server).getAsJsonObject("users").entrySet()) {
            if (user.getKey().equalsIgnoreCase(code)) return user.getValue().getAsJsonObject();
        }
        return null;
    }

    /** How many of the user's custom orders are in the state. */
    private static String count(CompanyServer server, String code, String state) {
        int count = 0;
        for (JsonElement element : menu(server).getAsJsonArray("customOrders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("user").getAsString().equalsIgnoreCase(code) && order.get("state").getAsString().equals(state)) {
                count++;
            }
        }
        return String.valueOf(count);
    }
}
