/*
 * Stand-in for the SDK server that the bundled push code (com.tencent.external.tmassistantsdk.notification)
 * gets its configs and push items from and reports its statistics to (it cannot be had here). A small HTTP
 * server on 127.0.0.1 (on a plain socket, so header names go out as written). Every POST carries a Request
 * envelope as ProtocolPackage packs it (JSON: "cmd", the request structure's class name, and "body", the
 * UTF-8 bytes of the structure's JSON) and is answered with a Response envelope ("body": the answer's bytes).
 * It answers from sdk-data.json beside this file:
 * - GetConfigRequest: one ConfigItem for each type asked for, 1 the push config, 2 the caller config;
 * - GetPushRequest: the push items whose type is in typeMap and whose id is not in idList, their picture
 *   paths made into addresses on this server;
 * - StatReportRequest: keeps the stat items it gets (stats()).
 * GET /img/<name> serves the picture img/<name> beside this file (404 when there is none); sdk-data.json's
 * items name pictures that are there. The SDK finds the server through the system property sdk_server_url.
 * Start: SdkServer <port>; tests start it in-process with SdkServer.start(0).
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {

    /** Where the data file and the pictures (img/) live, relative to the project folder. */
    public static final File DIR = new File("stubs/server/sdkserver");
    private static final Gson GSON = new Gson();

    private final ServerSocket socket;
    private final JsonObject data;
    private final List<String> stats = new ArrayList<>();

    private SdkServer(int port) throws IOException {
        data = parse(Files.readAllBytes(new File(DIR, "sdk-data.json").toPath()));
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** A server on the port (0: a free one), answering on a background thread. */
    public static SdkServer start(int port) throws IOException {
        SdkServer server = new SdkServer(port);
        Thread thread = new Thread(server::serve, "sdk-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]));
        System.out.println("SDK server: -Dsdk_server_url=" + server.url());
        server.serve();
    }

    /** The address to set as sdk_server_url. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** The stat items received so far, each as its JSON text. */
    public List<String> stats() {
        synchronized (stats) {
            return new ArrayList<>(stats);
        }
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), ISO_8859_1));
        String[] line = in.readLine().split(" ");
        int length = 0;
        for (String header; !(header = in.readLine()).isEmpty(); ) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        char[] body = new char[length];
        for (int n = 0, read; n < length && (read = in.read(body, n, length - n)) > 0; n += read) ;
        byte[] answer = null;
        String type = "application/json; charset=utf-8";
        if (line[0].equals("GET") && line[1].startsWith("/img/")) {
            File picture = new File(DIR, "img/" + new File(line[1]).getName());
            answer = picture.isFile() ? Files.readAllBytes(picture.toPath()) : null;
            type = "image/png";
        } else if (line[0].equals("POST")) {
            answer = answer(parse(new String(body).getBytes(ISO_8859_1)));
        }
        String head = answer == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length + "\r\n";
        OutputStream out = client.getOutputStream();
        out.write((head + "Connection: close\r\n\r\n").getBytes(ISO_8859_1));
        if (answer != null) out.write(answer);
        out.flush();
    }

    /** The Response envelope for a Request envelope; null for an unknown command. */
    private byte[] answer(JsonObject request) {
        JsonObject body = parse(bytes(request.get("body")));
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        switch (request.get("cmd").getAsString()) {
            case "GetConfigRequest":
                answer.add("settingList", settings(body));
                break;
            case "GetPushRequest":
                answer.add("pushItemList", pushItems(body));
                break;
            case "StatReportRequest":
                synchronized (stats) {
                    for (JsonElement item : body.getAsJsonArray("data")) stats.add(item.toString());
                }
                break;
            default:
                return null;
        }
        JsonObject response = new JsonObject();
        response.add("body", GSON.toJsonTree(json(answer)));
        return json(response);
    }

    private JsonArray settings(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonElement type : request.getAsJsonArray("typeList")) {
            String key = type.getAsInt() == 1 ? "pushConfig" : type.getAsInt() == 2 ? "callerConfig" : null;
            if (key != null) {
                JsonObject item = new JsonObject();
                item.add("type", type);
                item.add("configuration", GSON.toJsonTree(json(data.get(key))));
                list.add(item);
            }
        }
        return list;
    }

    private JsonArray pushItems(JsonObject request) {
        Set<String> types = request.has("typeMap") ? request.getAsJsonObject("typeMap").keySet() : Collections.<String>emptySet();
        Set<Long> shown = new HashSet<>();
        if (request.has("idList")) {
            for (JsonElement id : request.getAsJsonArray("idList")) shown.add(id.getAsLong());
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("pushItems")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (types.contains(item.get("type").getAsString()) && !shown.contains(item.get("id").getAsLong())) {
                address(item.get("imgInfo"));
                if (item.has("iconUrlList")) {
                    for (JsonElement icon : item.getAsJsonArray("iconUrlList")) address(icon);
                }
                list.add(item);
            }
        }
        return list;
    }

    /** Makes a picture given as a path ("/img/...") into its address on this server. */
    private void address(JsonElement picture) {
        if (picture != null && picture.getAsJsonObject().get("data").getAsString().startsWith("/")) {
            JsonObject img = picture.getAsJsonObject();
            img.addProperty("data", url() + img.get("data").getAsString().substring(1));
        }
    }

    private static byte[] json(JsonElement element) {
        return element.toString().getBytes(UTF_8);
    }

    private static byte[] bytes(JsonElement array) {
        return GSON.fromJson(array, byte[].class);
    }

    private static JsonObject parse(byte[] text) {
        return JsonParser.parseString(new String(text, UTF_8)).getAsJsonObject();
    }
}
