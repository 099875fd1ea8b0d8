/*
 * Part of the company server stand-in (see CompanyServer): complaints: lists, details, pictures, orders, products and saving.
 * Data ("complaints" in seed.json): "orders" (fordno, fccode, fordrdate in ms, "lines"), "claims" (the complaint
 * headers with their "items" and "pics"), "temp" (pictures uploaded for a complaint not saved yet) and the counters
 * "uploadid" and "picno". Pictures live under ClaimPic/<fclmno>/[<fsno>/] and Upload/temp/<uploadid>/[<fsno>/].
 */
package companyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import companyserver.CompanyServer.Answer;
import companyserver.CompanyServer.Request;

class ComplaintCalls {

    /** Rows on one page of GetClaimMst and GetClaimOrder. */
    static final int PAGE_SIZE = 5;
    static final String PATH = "/default_m.aspx";

    static void register(CompanyServer server) {
        JsonObject data = server.data.getAsJsonObject("complaints");
        JsonArray claims = data.getAsJsonArray("claims");
        JsonArray orders = data.getAsJsonArray("orders");
        JsonArray temp = data.getAsJsonArray("temp");

        server.on(PATH, "GetClaimMst", r -> {
            String status = r.get("fiftran");
            List<JsonObject> mine = select(claims, c -> is(c, "fccode", r.get("fccode")) && is(c, "fiftran", status));
            mine.sort(Comparator.comparingLong((JsonObject c) -> c.get("fclmdate").getAsLong()).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject c : page(mine, r.get("fpageindex"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[] {"fclmno", "fclmdesc", "fiftran", "ftransactor", "freply"}) {
                    row.addProperty(key, c.get(key).getAsString());
                }
                for (String key : new String[] {"fclmdate", "fcustneedprodate", "ftrandate"}) {
                    row.addProperty(key, date(c.get(key)));
                }
                row.addProperty("ftotalpage", pages(mine.size()));
                rows.add(row);
            }
            return list(rows);
        });
        server.on(PATH, "GetClaimItem", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement item : items(claims, r.get("fclmno"), "items")) {
                JsonObject row = item.getAsJsonObject().deepCopy();
                row.addProperty("fclmno", r.get("fclmno"));
                rows.add(row);
            }
            return list(rows);
        });
        server.on(PATH, "GetClaimMstPic", r -> list(pictures(claims, r.get("fclmno"), true)));
        server.on(PATH, "GetClaimItemPic", r -> list(pictures(claims, r.get("fclmno"), false)));

        server.on(PATH, "getuploadid", r -> {
            data.addProperty("uploadid", data.get("uploadid").getAsLong() + 1);
            return answer(data.get("uploadid").getAsString());
        });
        server.on(PATH, "UploadClaimPic", r -> {
            byte[] picture = r.files.get("pic");
            if (picture == null) return new Answer(400, "text/plain", "no picture".getBytes());
            data.addProperty("picno", data.get("picno").getAsInt() + 1);
            String original = r.fileNames.get("pic");
            String stored = data.get("picno").getAsString() + original.substring(Math.max(0, original.lastIndexOf('.')));
            boolean main = r.get("type").equalsIgnoreCase("m");
            File file = new File(server.files, "Upload/temp/" + r.get("uploadid") + "/" + (main ? "" : r.get("fsno") + "/") + stored);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
            JsonObject record = new JsonObject();
            record.addProperty("uploadid", r.get("uploadid"));
            record.addProperty("type", main ? "m" : "i");
            record.addProperty("fsno", main ? "" : r.get("fsno"));
            record.addProperty("frowno", r.get("frowno"));
            record.addProperty("stored", stored);
            record.addProperty("original", original);
            temp.add(record);
            return answer(stored);
        });
        server.on(PATH, "DelClaimPic", r -> {
            for (JsonObject record : select(temp, t -> is(t, "uploadid", r.get("upload_id")) && is(t, "stored", r.get("filename")))) {
                temp.remove(record);
                new File(server.files, tempPath(record)).delete();
            }
            return answer("");
        });
        server.on(PATH, "SaveClaim", r -> save(server, data, r));

        server.on(PATH, "GetClaimOrder", r -> {
            List<JsonObject> mine = select(orders, o -> is(o, "fccode", r.get("fccode"))
                    && o.get("fordno").getAsString().toLowerCase().contains(r.get("fordno").toLowerCase()));
            mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("fordrdate").getAsLong()).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject o : page(mine, r.get("pageindex"))) {
                JsonObject row = new JsonObject();
                row.addProperty("fordno", o.get("fordno").getAsString());
                row.addProperty("fordrdate", date(o.get("fordrdate")));
                row.addProperty("ftotalpage", pages(mine.size()));
                rows.add(row);
            }
            return list(rows);
        });
        server.on(PATH, "GetClaimProduct", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject o : select(orders, o -> is(o, "fccode", r.get("fccode")) && is(o, "fordno", r.get("fordno")))) {
                for (JsonElement line : o.getAsJsonArray("lines")) {
                    JsonObject row = line.getAsJsonObject().deepCopy();
                    row.addProperty("fordno", o.get("fordno").getAsString());
                    rows.add(row);
                }
            }
            return list(rows);
        });
    }

    /** SaveClaim: a new complaint (status 0) with its lines; the session's pictures move under ClaimPic/<fclmno>/. */
    private static Answer save(CompanyServer server, JsonObject data, Request r) throws IOException {
        JsonObject mst = JsonParser.parseString(r.get("Mstinfo")).getAsJsonArray().get(0).getAsJsonObject();
        JsonArray claims = data.getAsJsonArray("claims");
        String fclmno = String.format("KS%05d", claims.size() + 1);
        JsonObject claim = new JsonObject();
        claim.addProperty("fclmno", fclmno);
        claim.addProperty("fccode", text(mst, "fCCode"));
        claim.addProperty("fcname", r.get("fcname"));
        claim.addProperty("fclmdate", System.currentTimeMillis());
        claim.addProperty("fcustneedprodate", day(text(mst, "fCustNeedProDate").trim()));
        claim.addProperty("fclmdesc", text(mst, "fClmDesc"));
        claim.addProperty("fiftran", "0");
        claim.addProperty("ftransactor", "");
        claim.add("ftrandate", null);
        claim.addProperty("freply", "");
        JsonArray items = new JsonArray();
        String lines = r.get("Iteminfo");
        for (JsonElement element : lines.isEmpty() ? new JsonArray() : JsonParser.parseString(lines).getAsJsonArray()) {
            if (!element.isJsonObject() || text(element.getAsJsonObject(), "fOrdNo").isEmpty()) continue;
            JsonObject card = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("fsno", text(card, "fSNo"));
            item.addProperty("fordno", text(card, "fOrdNo"));
            item.addProperty("fordsno", text(card, "fOrdSNo"));
            item.addProperty("fgoodsid", text(card, "fGoodsID"));
            item.addProperty("fgoodsname", goodsName(data, text(card, "fOrdNo"), text(card, "fOrdSNo")));
            item.addProperty("fclmdesc", text(card, "fClmDesc"));
            items.add(item);
        }
        claim.add("items", items);
        JsonArray pics = new JsonArray();
        JsonArray temp = data.getAsJsonArray("temp");
        for (JsonObject record : select(temp, t -> is(t, "uploadid", r.get("upload_id")))) {
            String fsno = record.get("fsno").getAsString();
            File to = new File(server.files, "ClaimPic/" + fclmno + "/" + (fsno.isEmpty() ? "" : fsno + "/") + record.get("stored").getAsString());
            to.getParentFile().mkdirs();
            Files.move(new File(server.files, tempPath(record)).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            JsonObject pic = new JsonObject();
            pic.addProperty("fsno", fsno);
            pic.addProperty("frowno", record.get("frowno").getAsString());
            pic.addProperty("fpicname", record.get("stored").getAsString());
            pics.add(pic);
            temp.remove(record);
        }
        claim.add("pics", pics);
        claims.add(claim);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("data", fclmno);
        return Answer.json(reply);
    }

    private static String goodsName(JsonObject data, String fordno, String fordsno) {
        for (JsonObject o : select(data.getAsJsonArray("orders"), o -> is(o, "fordno", fordno))) {
            for (JsonObject line : select(o.getAsJsonArray("lines"), l -> is(l, "fsno", fordsno))) {
                return line.get("fgoodsname").getAsString();
            }
        }
        return "";
    }

    private static JsonArray items(JsonArray claims, String fclmno, String key) {
        for (JsonObject c : select(claims, c -> is(c, "fclmno", fclmno))) {
            return c.getAsJsonArray(key);
        }
        return new JsonArray();
    }

    /** The main pictures (no fsno) or the product lines' pictures of a complaint. */
    private static JsonArray pictures(JsonArray claims, String fclmno, boolean main) {
        JsonArray rows = new JsonArray();
        for (JsonObject pic : select(items(claims, fclmno, "pics"), p -> p.get("fsno").getAsString().isEmpty() == main)) {
            rows.add(pic);
        }
        return rows;
    }

    private static String tempPath(JsonObject record) {
        String fsno = record.get("fsno").getAsString();
        return "Upload/temp/" + record.get("uploadid").getAsString() + "/" + (fsno.isEmpty() ? "" : fsno + "/") + record.get("stored").getAsString();
    }

    private static List<JsonObject> select(JsonArray array, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : array) {
            if (element.isJsonObject() && test.test(element.getAsJsonObject())) found.add(element.getAsJsonObject());
        }
        return found;
    }

    private static boolean is(JsonObject object, String key, String value) {
        return text(object, key).equalsIgnoreCase(value);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The rows of page n (1-based); none when n is out of range. */
    private static List<JsonObject> page(List<JsonObject> rows, String n) {
        int from;
        try {
            from = (Integer.parseInt(n) - 1) * PAGE_SIZE;
        } catch (NumberFormatException e) {
            return new ArrayList<>();
        }
        return from < 0 || from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private static int pages(int rows) {
        return (rows + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** A time in ms as the client reads it: "/Date(<ms>+0800)/", "" when not set. */
    private static String date(JsonElement ms) {
        return ms == null || ms.isJsonNull() ? "" : "/Date(" + ms.getAsLong() + "+0800)/";
    }

    /** "yyyy-MM-dd" (in this machine's time zone, as the phone's) in ms; null when not a date. */
    private static Long day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static Answer list(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.add("data", rows);
        return Answer.json(answer);
    }

    private static Answer answer(String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "ok");
        answer.addProperty("data", data);
        return Answer.json(answer);
    }
}
