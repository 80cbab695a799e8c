// Stand-in for the product's server (not available here): an HTTP server on loopback that serves
// a folder under /ydt/ (app.config.js, index.html, the offline H5 zip, APKs, splash images, media)
// and answers the API at /ydt/API/ActionWithoutAuth.ashx from what that folder holds: CMD 10456
// lists the images of splash/ (named <ID>_<StartTime yyyy-MM-dd>_<EndTime yyyy-MM-dd>.<ext>, their
// UpdateTime is the file's time), and every client record is appended to clientinfo.log.
package com.selritia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String BASE = "/ydt/";
    private static final String API = BASE + "API/ActionWithoutAuth.ashx";
    private static final Pattern CMD = Pattern.compile("\"CMD\"\\s*:\\s*\"?(\\d+)");
    private static final Pattern SPLASH = Pattern.compile("(\\d+)_(\\d{4}-\\d\\d-\\d\\d)_(\\d{4}-\\d\\d-\\d\\d)\\.\\w+");

    private final File root;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public AppServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod()) && API.equals(exchange.getRequestURI().getPath())) {
                    answer(exchange);
                } else {
                    serve(exchange);
                }
            } catch (Exception e) {
                System.err.println(exchange.getRequestURI() + ": " + e);
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        // A thread an exchange: an HTTPS hello sent to this plain port must not hold up the others.
        server.setExecutor(threads);
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** A file of the folder, or 404. */
    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring(BASE.length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** The body is request=<URL-encoded JSON>; the answer is URL-encoded JSON with ResultState 1 on success. */
    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8");
        Matcher cmd = CMD.matcher(request);
        String result;
        if (!cmd.find()) {
            synchronized (this) {
                try (Writer log = new FileWriter(new File(root, "clientinfo.log"), StandardCharsets.UTF_8, true)) {
                    log.write(request.replace('\n', ' ') + "\n");
                }
            }
            result = "{\"ResultState\":1}";
        } else if ("10456".equals(cmd.group(1))) {
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE;
            result = "{\"ResultState\":1,\"List\":[" + String.join(",", splashImages(baseUrl)) + "]}";
        } else {
            result = "{\"ResultState\":0}";
        }
        byte[] bytes = URLEncoder.encode(result, "UTF-8").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One JSON object an image of splash/ whose name fits the pattern. */
    private List<String> splashImages(String baseUrl) {
        List<String> list = new ArrayList<>();
        String[] names = new File(root, "splash").list();
        if (names == null) {
            return list;
        }
        Arrays.sort(names);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String name : names) {
            Matcher m = SPLASH.matcher(name);
            if (m.matches()) {
                Date modified = new Date(new File(root, "splash/" + name).lastModified());
                list.add(String.format("{\"ID\":%s,\"UpdateTime\":\"%s\",\"StartTime\":\"%s\",\"EndTime\":\"%s\",\"DownloadUrl\":\"%s\"}",
                        m.group(1), time.format(modified), m.group(2), m.group(3), baseUrl + "splash/" + name));
            }
        }
        return list;
    }

    /** Arguments: folder [port]. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AppServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        new AppServer(new File(args[0]), port).start();
        System.out.println("serving " + args[0] + " at http://127.0.0.1:" + port + BASE);
    }
}
