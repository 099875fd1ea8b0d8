/*
 * Stand-in for the company's ordering server that the app is a client of (it cannot be had here).
 * A small HTTP server on 127.0.0.1: it loads its seed data (data/seed.json beside this folder, and the
 * files under data/files), answers the calls the app makes from that data and keeps what requests change,
 * in memory and in a working folder of its own. Paths and "do" names match without regard to case.
 * Start: CompanyServer <port>; tests start it in-process with CompanyServer.start(0).
 */
package companyserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class CompanyServer {

    /** Where the seed data lives, relative to the project folder. */
    public static final File DATA_DIR = new File("stubs/server/data");

    /** One call of the server: answers a request. */
    public interface Call {
        Answer answer(Request request) throws IOException;
    }

    /** A request as the calls see it: query, form fields and uploaded files by name. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        /** A query or form value, "" when absent. */
        public String get(String name) {
            String value = query.get(name);
            if (value == null) value = form.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(String text) {
            return new Answer(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(Object json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Answer html(String html) {
            return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer notFound() {
            return new Answer(404, "text/plain", new byte[0]);
        }
    }

    /** The data the server answers from and keeps; loaded from data/seed.json. */
    public final JsonObject data;
    /** The server's own files (pictures, uploads): a copy of data/files made at start. */
    public final File files;
    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();

    private CompanyServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(DATA_DIR, "seed.json").toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        files = Files.createTempDirectory("companyserver").toFile();
        copy(new File(DATA_DIR, "files").toPath(), files.toPath());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        CoreCalls.register(this);
        MenuCalls.register(this);
        WebCalls.register(this);
        ImagesPayCalls.register(this);
        ComplaintCalls.register(this);
    }

    /** Starts a server on the port (0: a free one). */
    public static CompanyServer start(int port) throws IOException {
        CompanyServer server = new CompanyServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = start(Integer.parseInt(args[0]));
        System.out.println("Company server stand-in on " + server.address());
    }

    /** host:port, as a user types it into the app's settings. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a call for a path and a "do" name (null: the path without "do"). */
    public void on(String path, String doName, Call call) {
        calls.put(key(path, doName), call);
    }

    private static String key(String path, String doName) {
        return (path + (doName == null ? "" : "?do=" + doName)).toLowerCase(Locale.ROOT);
    }

    /** A file of the server's own, found without regard to case; null when there is none. */
    public File file(String path) {
        File at = files;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File found = null;
            String[] names = at.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.equalsIgnoreCase(part)) found = new File(at, name);
            }
            if (found == null) return null;
            at = found;
        }
        return at.isFile() ? at : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = read(exchange);
            Call call = calls.get(key(request.path, request.query.containsKey("do") ? request.get("do") : null));
            if (call == null) {
                File file = file(request.path);
                answer = file == null ? Answer.notFound()
                        : new Answer(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                synchronized (this) {
                    answer = call.answer(request);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        fields(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            fields(new String(body, StandardCharsets.UTF_8), request.form);
        }
        return request;
    }

    private static void fields(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return text;
        }
    }

    /** Splits a multipart/form-data body into fields and files. */
    private static void multipart(byte[] body, String boundary, Request request) {
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, mark, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
