// Stands in for the resource server the app downloads its lists and zips from (templates, transitions, effects, animations, stickers, filters, camera filters/templates, fonts): a local HTTP server answering from the data folder beside this file.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data layout: data/<type>/<category>/<item>/ holds an item's files (config.json, cover.png, a
 * template's demo.mp4); data/typeface/<font name>/font.txt names a font file of /usr/share/fonts.
 * Folders are listed sorted by name and numbered from 1: category id = its number, and the item
 * "<type>_<category>_<item>" (a font: "typeface_<n>") is served as /zip/<key>.zip, zipped
 * into a top-level folder <key>/ when asked for, and its files as /file/<key>/<name>.
 * An unknown type or category answers errno 1.
 */
public class ResourceServer {
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static File data;
    private static String base;

    /**
     * Serves stubs/standin/server/data (relative to the working folder, the project's root).
     */
    public static String start() throws IOException {
        return start(new File("stubs/standin/server/data"));
    }

    /**
     * Starts on 127.0.0.1 at a free port and points the app at it through the system property
     * quaveren.server; returns that base URL.
     */
    public static String start(File dataFolder) throws IOException {
        data = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/source/", ResourceServer::list);
        server.createContext("/zip/", ResourceServer::zip);
        server.createContext("/file/", ResourceServer::file);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("quaveren.server", base);
        return base;
    }

    public static void stop() {
        server.stop(0);
        System.clearProperty("quaveren.server");
    }

    private static void list(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = exchange.getRequestURI().getPath();
        List<Map<String, String>> list = new ArrayList<>();
        if (path.equals("/source/typeface/list")) {
            File[] fonts = folders(new File(data, "typeface"));
            for (int i = 0; i < fonts.length; i++) {
                list.add(entry(String.valueOf(i + 1), fonts[i].getName(), "typeface_" + (i + 1)));
            }
        } else if (path.equals("/source/category/list")) {
            File[] categories = folders(new File(data, body.get("type").getAsString()));
            for (int i = 0; i < categories.length; i++) {
                Map<String, String> category = new LinkedHashMap<>();
                category.put("id", String.valueOf(i + 1));
                category.put("name", categories[i].getName());
                list.add(category);
            }
        } else if (path.equals("/source/sources/list")) {
            String type = body.get("type").getAsString();
            int categoryId = body.get("category_id").getAsInt();
            File[] items = folders(nth(new File(data, type), categoryId));
            for (int i = 0; i < items.length; i++) {
                list.add(entry(String.valueOf(i + 1), items[i].getName(), type + "_" + categoryId + "_" + (i + 1)));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", list.isEmpty() ? 1 : 0);
        reply.put("data", Map.of("list", list));
        send(exchange, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> entry(String id, String name, String key) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("id", id);
        entry.put("name", name);
        entry.put("url", base + "/zip/" + key + ".zip");
        if (new File(item(key), "cover.png").exists()) {
            entry.put("cover_image", base + "/file/" + key + "/cover.png");
        }
        if (new File(item(key), "demo.mp4").exists()) {
            entry.put("demo_video", base + "/file/" + key + "/demo.mp4");
        }
        return entry;
    }

    /**
     * GET /zip/<key>.zip: the item's files, or the font as <font name>.ttf, under <key>/.
     */
    private static void zip(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/zip/".length()).replace(".zip", "");
        File item = item(key);
        if (item == null) {
            send(exchange, null);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (key.startsWith("typeface_")) {
                zip.putNextEntry(new ZipEntry(key + "/" + item.getName() + ".ttf"));
                zip.write(Files.readAllBytes(systemFont(new String(Files.readAllBytes(new File(item, "font.txt").toPath()), StandardCharsets.UTF_8).trim())));
            } else {
                try (Stream<Path> files = Files.walk(item.toPath())) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        zip.putNextEntry(new ZipEntry(key + "/" + item.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                        zip.write(Files.readAllBytes(file));
                    }
                }
            }
        }
        send(exchange, bytes.toByteArray());
    }

    /**
     * GET /file/<key>/<name>: one file of an item (a cover image or a demo video).
     */
    private static void file(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/file/".length()).split("/", 2);
        File item = item(parts[0]);
        File file = item == null ? null : new File(item, parts[1]);
        send(exchange, file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
    }

    private static Path systemFont(String name) throws IOException {
        try (Stream<Path> fonts = Files.walk(Paths.get("/usr/share/fonts"))) {
            return fonts.filter(p -> p.getFileName().toString().equals(name)).findFirst()
                    .orElseThrow(() -> new IOException(name + " is not in /usr/share/fonts"));
        }
    }

    /**
     * The folder of "<type>_<n>_<n>…": each number picks a subfolder; null when there is none.
     */
    private static File item(String key) {
        String[] parts = key.split("_");
        File folder = new File(data, parts[0]);
        for (int i = 1; i < parts.length && folder != null; i++) {
            folder = nth(folder, Integer.parseInt(parts[i]));
        }
        return folder;
    }

    private static File nth(File folder, int n) {
        File[] children = folders(folder);
        return n >= 1 && n <= children.length ? children[n - 1] : null;
    }

    private static File[] folders(File folder) {
        File[] children = folder == null ? null : folder.listFiles(File::isDirectory);
        if (children == null) {
            return new File[0];
        }
        Arrays.sort(children);
        return children;
    }

    /**
     * 200 with the bytes and their Content-Length, or 404 for null.
     */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
