/*
 * Part of the company server stand-in (see CompanyServer): customisation pictures of an order line and the payment declaration.
 * Cart lines' customisations ("<user>_<line>"), banks and declarations are the "imagesPay" section of the seed data;
 * a line's pictures are its files under custpic/<user>_<line>/ (each with a small_ copy), a declaration's voucher
 * is under gthpic/<number>/.
 */
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import companyserver.CompanyServer.Answer;
import companyserver.CompanyServer.Request;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

class ImagesPayCalls {

    /** The module page whose cart lines open the customisation screen (myObject.SetCartCust). */
    static final String PAGE = "/web/mob/custcart.aspx";

    static void register(final CompanyServer server) {
        final JsonObject data = server.data.getAsJsonObject("imagesPay");
        server.on(PAGE, "getcustmst", request -> {
            JsonObject line = data.getAsJsonObject("lines").getAsJsonObject(key(request));
            String product = line != null && line.has("fFgName") ? text(line, "fFgName") : product(server, request);
            JsonArray table = new JsonArray();
            if (line != null || !product.isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("fFgName", product);
                row.addProperty("fCustRmk", line == null ? "" : text(line, "fCustRmk"));
                table.add(row);
            }
            return Answer.json(table(table));
        });
        server.on(PAGE, "getcustpic", request -> {
            JsonObject line = data.getAsJsonObject("lines").getAsJsonObject(key(request));
            JsonArray table = new JsonArray();
            if (line != null) {
                for (Map.Entry<String, JsonElement> pic : line.getAsJsonObject("pics").entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("fRowNo", pic.getKey());
                    row.addProperty("fSimplePic", pic.getValue().getAsString());
                    row.addProperty("fSNo", request.get("fsno"));
                    table.add(row);
                }
            }
            return Answer.json(table(table));
        });
        server.on(PAGE, "savepicnum", request -> {
            line(data, request).addProperty("fPicNum", request.get("fpicnum"));
            return Answer.text("1");
        });
        server.on(PAGE, "clearcustpic", request -> {
            JsonObject pictures = line(data, request).getAsJsonObject("pics");
            JsonElement name = pictures.remove(request.get("frowno"));
            if (name == null) return Answer.text("0");
            if (pictures.entrySet().stream().noneMatch(pic -> pic.getValue().equals(name))) {
                new File(folder(server, request), name.getAsString()).delete();
                new File(folder(server, request), "small_" + name.getAsString()).delete();
            }
            return Answer.text("1");
        });
        server.on(PAGE, "upload", request -> {
            String row = request.get("frowno");
            byte[] picture = request.files.get("pic");
            if (picture == null || !row.matches("[123]")) return Answer.text("0");
            String name = new File(request.fileNames.get("pic")).getName();
            File folder = folder(server, request);
            folder.mkdirs();
            Files.write(new File(folder, name).toPath(), picture);
            Files.write(new File(folder, "small_" + name).toPath(), picture);
            line(data, request).getAsJsonObject("pics").addProperty(row, name);
            return Answer.text("1");
        });
        server.on(PAGE, "savecust", request -> {
            line(data, request).addProperty("fCustRmk", request.get("fcustrmk"));
            return Answer.text("1");
        });

        server.on("/web/mob/GetBank.ashx", "getbank", request -> {
            JsonArray banks = data.getAsJsonObject("banks").getAsJsonArray(request.get("fusrid").toUpperCase(Locale.ROOT));
            // A table only when the user has banks.
            return Answer.json(banks == null || banks.size() == 0 ? new JsonObject() : table(banks));
        });
        server.on("/web/mob/gthmst.aspx", "upload", request -> {
            byte[] picture = request.files.get("pic");
            if (picture == null) return Answer.text("error");
            JsonObject declarations = data.getAsJsonObject("declarations");
            String number = String.format("GTH%05d", declarations.size() + 1);
            String path = "gthpic/" + number + "/" + new File(request.fileNames.get("pic")).getName();
            File file = new File(server.files, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
            JsonObject declaration = new JsonObject();
            declaration.addProperty("user", request.get("arg0"));
            declaration.addProperty("voucher", path);
            declarations.add(number, declaration);
            return Answer.text(number);
        });
        server.on("/web/mob/gthmst.aspx", "save", request -> {
            JsonObject declaration = data.getAsJsonObject("declarations").getAsJsonObject(request.get("gthno"));
            if (declaration == null || !text(declaration, "user").equalsIgnoreCase(request.get("arg0"))) {
                return Answer.text("0");
            }
            for (String key : new String[] {"paydate", "payamt", "bank", "account", "remark"}) {
                declaration.addProperty(key, request.get(key));
            }
            return Answer.text("1");
        });
    }

    private static String key(Request request) {
        return (request.get("fusrid") + "_" + request.get("fsno")).toUpperCase(Locale.ROOT);
    }

    /** The customisation of the line the request names, made when the server holds none yet. */
    private static JsonObject line(JsonObject data, Request request) {
        JsonObject lines = data.getAsJsonObject("lines");
        if (!lines.has(key(request))) {
            JsonObject line = new JsonObject();
            line.add("pics", new JsonObject());
            lines.add(key(request), line);
        }
        return lines.getAsJsonObject(key(request));
    }

    /** The name of the product on the user's cart line (the "web" part's carts and products), "" when none. */
    private static String product(CompanyServer server, Request request) {
        JsonObject web = server.data.getAsJsonObject("web");
        JsonObject carts = web.has("carts") ? web.getAsJsonObject("carts") : new JsonObject();
        String user = request.get("fusrid");
        for (Map.Entry<String, JsonElement> cart : carts.entrySet()) {
            if (!cart.getKey().equalsIgnoreCase(user)) continue;
            for (JsonElement line : cart.getValue().getAsJsonArray()) {
                if (!text(line.getAsJsonObject(), "sno").equals(request.get("fsno")) || !web.has("products")) continue;
                for (JsonElement product : web.getAsJsonArray("products")) {
                    if (text(product.getAsJsonObject(), "code").equals(text(line.getAsJsonObject(), "code"))) {
                        return text(product.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return "";
    }

    private static File folder(CompanyServer server, Request request) {
        return new File(server.files, "custpic/" + key(request));
    }

    private static JsonObject table(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.add("table", rows);
        return answer;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }
}
