/*
 * Part of the company server stand-in (see CompanyServer): the web module pages, the picture stream and production progress.
 * Each module page is plain HTML built from the "web" data for the user in arg0 (付款申报 and 对账查询 read the payment
 * declarations ImagesPayCalls keeps in the "imagesPay" data); after a scan the code in arg1 is added
 * to the cart (cart, custcart, SuitOrd) or picks the one record it names (the others). Its links call the app's
 * JavaScript object myObject (ScanCart, ViewPic, ViewProdProgress, SelImg, CameraImg, SetCartCust).
 */
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import companyserver.CompanyServer.Answer;

class WebCalls {

    /** The keys of the app's progress beans (GroupStatusEntity, ChildStatusEntity): Jackson 1 refuses any other. */
    private static final String[] GROUP_KEYS = {"ftrafficno", "fmrname", "fprcname", "ffmachiningsno", "fremark",
            "ftracename", "ftracecode", "fdate"};
    private static final String[] CHILD_KEYS = {"fprcname", "fstatus", "fempname", "fdate"};

    /** Writes a module's part of its page for a user and the scanned code ("" when none). */
    interface Body {
        void write(JsonObject web, String user, String code, StringBuilder html);
    }

    static void register(CompanyServer server) {
        JsonObject web = server.data.getAsJsonObject("web");
        module(server, web, "cart", "创建订单", true, (w, user, code, html) -> {
            scanIntoCart(w, user, code, html);
            html.append("<h4>商品</h4><table>");
            for (JsonObject p : list(w, "products")) {
                tr(html, picture(1, p), s(p, "code"), s(p, "name"), s(p, "spec"), money(d(p, "price")));
            }
            html.append("</table>");
            cart(w, user, html, false);
        });
        module(server, web, "custcart", "产品定制", true, (w, user, code, html) -> {
            scanIntoCart(w, user, code, html);
            html.append("<p><a href=\"javascript:myObject.SelImg()\">选择图片</a> "
                    + "<a href=\"javascript:myObject.CameraImg()\">拍照</a></p>");
            cart(w, user, html, true);
        });
        module(server, web, "ordmst", "跟踪订单", true, (w, user, code, html) -> {
            for (JsonObject o : records(w, "orders", user, "ordno", code)) order(w, o, html);
        });
        module(server, web, "dlvmst", "收货确认", true, (w, user, code, html) -> {
            for (JsonObject dl : records(w, "deliveries", user, "dlvno", code)) {
                html.append("<h4>").append(esc(s(dl, "dlvno"))).append(" 订单 ").append(esc(s(dl, "ordno")))
                        .append(" ").append(esc(s(dl, "date"))).append(" ").append(esc(s(dl, "status"))).append("</h4><table>");
                for (JsonObject line : list(dl, "lines")) {
                    tr(html, s(line, "code"), s(product(w, s(line, "code")), "name"), s(line, "qty"));
                }
                html.append("</table>");
            }
        });
        module(server, web, "FgStk", "库存查询", true, (w, user, code, html) -> {
            html.append("<table>");
            for (JsonObject p : list(w, "products")) {
                if (code.isEmpty() || code.equalsIgnoreCase(s(p, "code"))) {
                    tr(html, picture(3, p), s(p, "code"), s(p, "name"), s(p, "spec"), "库存 " + s(p, "stock"));
                }
            }
            html.append("</table>");
        });
        module(server, web, "UnDelivery", "欠货查询", true, (w, user, code, html) -> {
            html.append("<table>");
            for (JsonObject o : records(w, "orders", user, null, "")) {
                for (JsonObject line : list(o, "lines")) {
                    double owed = d(line, "qty") - d(line, "delivered");
                    if (owed > 0 && (code.isEmpty() || code.equalsIgnoreCase(s(line, "code")))) {
                        tr(html, s(o, "ordno"), s(line, "code"), s(product(w, s(line, "code")), "name"),
                                "欠 " + (int) owed);
                    }
                }
            }
            html.append("</table>");
        });
        module(server, web, "gthmst", "付款申报", false, (w, user, code, html) -> {
            html.append("<table>");
            for (JsonObject pay : declarations(server, user)) {
                tr(html, s(pay, "gthno"), s(pay, "paydate"), money(d(pay, "payamt")), s(pay, "bank"), s(pay, "status"));
            }
            html.append("</table>");
        });
        module(server, web, "checkmst", "对账查询", false, (w, user, code, html) -> {
            // Orders owe their amount, payments pay it off; by date, with the balance after each.
            List<JsonObject> entries = new ArrayList<>(records(w, "orders", user, null, ""));
            entries.addAll(declarations(server, user));
            entries.sort((a, b) -> date(a).compareTo(date(b)));
            double balance = 0;
            html.append("<table>");
            for (JsonObject e : entries) {
                boolean order = e.has("ordno");
                double amount = order ? amount(w, e) : -d(e, "payamt");
                balance += amount;
                tr(html, date(e), order ? "订单 " + s(e, "ordno") : "付款 " + s(e, "gthno"),
                        money(Math.abs(amount)), "余额 " + money(balance));
            }
            html.append("</table>");
        });
        module(server, web, "custdefine", "定制确认", false, (w, user, code, html) -> {
            for (JsonObject o : records(w, "orders", user, null, "")) {
                if (!o.has("custom")) continue;
                html.append("<h4>").append(esc(s(o, "ordno"))).append(" ").append(esc(s(o, "status")))
                        .append("</h4><p>").append(esc(s(o, "custom"))).append("</p>");
                // A full address, as the page knows its own server.
                html.append("<img src=\"/").append(esc(s(o, "design")))
                        .append("\" width=\"80\" onclick=\"myObject.ViewPic(2,location.origin+'/")
                        .append(esc(s(o, "design"))).append("')\">");
            }
        });
        module(server, web, "custfollow", "定制跟踪", false, (w, user, code, html) -> {
            for (JsonObject o : records(w, "orders", user, null, "")) {
                if (o.has("custom")) order(w, o, html);
            }
        });
        module(server, web, "SuitOrd", "套餐下单", true, (w, user, code, html) -> {
            JsonObject scanned = find(list(w, "suites"), "code", code);
            if (scanned != null) {
                for (JsonObject item : list(scanned, "items")) addToCart(w, user, s(item, "code"), (int) d(item, "qty"));
                html.append("<p>已加入套餐：").append(esc(s(scanned, "name"))).append("</p>");
            } else if (!code.isEmpty()) {
                html.append("<p>没有这个套餐：").append(esc(code)).append("</p>");
            }
            for (JsonObject suite : list(w, "suites")) {
                double total = 0;
                html.append("<h4>").append(esc(s(suite, "code"))).append(" ").append(esc(s(suite, "name")))
                        .append("</h4><table>");
                for (JsonObject item : list(suite, "items")) {
                    JsonObject p = product(w, s(item, "code"));
                    total += d(item, "qty") * d(p, "price");
                    tr(html, picture(1, p), s(p, "name"), "x " + s(item, "qty"));
                }
                html.append("</table><p>合计 ").append(money(total)).append("</p>");
            }
            cart(w, user, html, false);
        });

        server.on("/Web/MOB/GetFileStream_Backup.ashx", null, request -> {
            File file = server.file(request.get("sUrl"));
            return file == null ? Answer.notFound()
                    : new Answer(200, "image/" + (file.getName().endsWith(".png") ? "png" : "jpeg"),
                    Files.readAllBytes(file.toPath()));
        });
        server.on("/default_m.aspx", "getprodprogress", request -> {
            JsonArray groups = new JsonArray();
            for (JsonObject p : list(web, "progress")) {
                if (!s(p, "ordno").equals(request.get("arg0")) || !s(p, "code").equals(request.get("arg1"))) continue;
                for (JsonObject g : list(p, "groups")) {
                    JsonObject group = copy(g, GROUP_KEYS);
                    JsonArray children = new JsonArray();
                    for (JsonObject c : list(g, "childList")) children.add(copy(c, CHILD_KEYS));
                    group.add("childList", children);
                    groups.add(group);
                }
            }
            return Answer.json(groups);
        });
    }

    private static void module(CompanyServer server, JsonObject web, String name, String title, boolean scan, Body body) {
        server.on("/web/mob/" + name + ".aspx", null, request -> {
            String user = request.get("arg0");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(title).append("</title></head><body><h3>").append(title).append("</h3><p>客户 ")
                    .append(esc(user)).append("</p>");
            if (scan) html.append("<p><a href=\"javascript:myObject.ScanCart()\">扫一扫</a></p>");
            body.write(web, user, request.get("arg1").trim(), html);
            return Answer.html(html.append("</body></html>").toString());
        });
    }

    /** Adds a scanned product to the user's cart and says so. */
    private static void scanIntoCart(JsonObject web, String user, String code, StringBuilder html) {
        if (code.isEmpty()) return;
        JsonObject p = find(list(web, "products"), "code", code);
        if (p != null) addToCart(web, user, s(p, "code"), 1);
        html.append(p != null ? "<p>已加入购物车：" + esc(s(p, "name")) : "<p>没有这个商品：" + esc(code)).append("</p>");
    }

    private static void addToCart(JsonObject web, String user, String code, int qty) {
        JsonObject carts = web.getAsJsonObject("carts");
        if (!carts.has(user)) carts.add(user, new JsonArray());
        JsonArray cart = carts.getAsJsonArray(user);
        JsonObject line = find(list(carts, user), "code", code);
        if (line == null) {
            line = new JsonObject();
            line.addProperty("sno", String.valueOf(cart.size() + 1));
            line.addProperty("code", code);
            line.addProperty("qty", 0);
            cart.add(line);
        }
        line.addProperty("qty", (int) d(line, "qty") + qty);
    }

    /** The user's cart; with customise links (SetCartCust with the line number) when asked. */
    private static void cart(JsonObject web, String user, StringBuilder html, boolean customise) {
        double total = 0;
        html.append("<h4>购物车</h4><table>");
        for (JsonObject line : list(web.getAsJsonObject("carts"), user)) {
            JsonObject p = product(web, s(line, "code"));
            total += d(line, "qty") * d(p, "price");
            tr(html, s(line, "sno"), s(p, "name"), "x " + s(line, "qty"), money(d(line, "qty") * d(p, "price")),
                    customise ? "<a href=\"javascript:myObject.SetCartCust('" + esc(s(line, "sno")) + "')\">定制</a>" : "");
        }
        html.append("</table><p>合计 ").append(money(total)).append("</p>");
    }

    /** An order with its lines, each with a link to its production progress. */
    private static void order(JsonObject web, JsonObject o, StringBuilder html) {
        html.append("<h4>").append(esc(s(o, "ordno"))).append(" ").append(esc(s(o, "date"))).append(" ")
                .append(esc(s(o, "status"))).append(" ").append(money(amount(web, o))).append("</h4><table>");
        for (JsonObject line : list(o, "lines")) {
            tr(html, s(line, "code"), s(product(web, s(line, "code")), "name"), "x " + s(line, "qty"),
                    "<a href=\"javascript:myObject.ViewProdProgress('" + esc(s(o, "ordno")) + "','"
                            + esc(s(line, "code")) + "')\">生产进度</a>");
        }
        html.append("</table>");
    }

    private static double amount(JsonObject web, JsonObject order) {
        double amount = 0;
        for (JsonObject line : list(order, "lines")) amount += d(line, "qty") * d(product(web, s(line, "code")), "price");
        return amount;
    }

    /** A product's picture, opened in the viewer through source 1 (server path) or 3 (the file stream). */
    private static String picture(int source, JsonObject p) {
        String src = source == 3 ? "/Web/MOB/GetFileStream_Backup.ashx?sUrl=" + s(p, "pic") : "/" + s(p, "pic");
        return "<img src=\"" + esc(src) + "\" width=\"60\" onclick=\"myObject.ViewPic(" + source + ",'"
                + esc(s(p, "pic")) + "')\">";
    }

    /** The user's records of a kind, only the one whose key is the code when a code is given. */
    private static List<JsonObject> records(JsonObject web, String kind, String user, String key, String code) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : list(web, kind)) {
            if (s(r, "user").equals(user) && (code.isEmpty() || code.equalsIgnoreCase(s(r, key)))) found.add(r);
        }
        return found;
    }

    /** The user's payment declarations, as gthmst.aspx's upload and save keep them (ImagesPayCalls), with their numbers. */
    private static List<JsonObject> declarations(CompanyServer server, String user) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : server.data.getAsJsonObject("imagesPay").getAsJsonObject("declarations").entrySet()) {
            JsonObject pay = e.getValue().getAsJsonObject().deepCopy();
            pay.addProperty("gthno", e.getKey());
            if (s(pay, "user").equals(user)) found.add(pay);
        }
        return found;
    }

    /** An order's date, or a declaration's payment date. */
    private static String date(JsonObject entry) {
        return s(entry, entry.has("ordno") ? "date" : "paydate");
    }

    private static JsonObject product(JsonObject web, String code) {
        JsonObject p = find(list(web, "products"), "code", code);
        return p == null ? new JsonObject() : p;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (s(o, key).equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(name) && o.get(name).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject copy(JsonObject from, String[] keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) to.add(key, from.get(key));
        }
        return to;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double d(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** A table row; cells already holding markup (a link or picture) go in as they are. */
    private static void tr(StringBuilder html, String... cells) {
        html.append("<tr>");
        for (String cell : cells) html.append("<td>").append(cell.startsWith("<") ? cell : esc(cell)).append("</td>");
        html.append("</tr>");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
