// Stand-in for the school cloud's OBS object storage (not to be had here): a small HTTP server on loopback that the real OBS client (esdk-obs-android) stores objects on and reads them back from.
package school.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the school cloud's object storage. The OBS client addresses a bucket by path when
 * its endpoint is an IP address (http://127.0.0.1:port/bucket/key, the key's slashes sent as %2F);
 * this server keeps each object PUT to it as the file bucket/key under its folder and serves it
 * back with GET (whole, or one byte range) and HEAD, so the same address is the object's public
 * URL. Request signatures are not checked.
 */
public class ObjectStorage {
    public static final int DEFAULT_PORT = 9901;

    private final File root;
    private HttpServer http;

    public ObjectStorage(File root) {
        this.root = root;
    }

    /** Port 0 takes a free port. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("PUT")) {
                file.getParentFile().mkdirs();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (InputStream in = new DigestInputStream(exchange.getRequestBody(), md5)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                exchange.getResponseHeaders().set("ETag", '"' + hex(md5.digest()) + '"');
                exchange.sendResponseHeaders(200, -1);
            } else if (!file.isFile() || !(method.equals("GET") || method.equals("HEAD"))) {
                byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                        + (file.isFile() ? "MethodNotAllowed" : "NoSuchKey") + "</Code></Error>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                boolean head = method.equals("HEAD");
                exchange.sendResponseHeaders(file.isFile() ? 405 : 404, head ? -1 : error.length);
                if (!head) exchange.getResponseBody().write(error);
            } else {
                send(exchange, file, method.equals("HEAD"));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The whole object, or the one range "bytes=first-[last]" that the client's download asks for. */
    private static void send(HttpExchange exchange, File file, boolean head) throws IOException, NoSuchAlgorithmException {
        long length = file.length();
        long first = 0;
        long last = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            first = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) last = Math.min(last, Long.parseLong(bounds[1]));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("ETag", '"' + hex(md5(file)) + '"');
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = last - first + 1;
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(first);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[64 * 1024];
            for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static byte[] md5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), md5)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        return md5.digest();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Serves until stopped: the optional argument is the folder that holds the buckets (default
     * "obs"); -Dstorage.port sets the port (default 9901, 0 picks a free one).
     */
    public static void main(String[] args) throws IOException {
        ObjectStorage storage = new ObjectStorage(new File(args.length > 0 ? args[0] : "obs"));
        storage.start(Integer.getInteger("storage.port", DEFAULT_PORT));
        System.out.println("Object storage on http://127.0.0.1:" + storage.port() + "/<bucket>/<key>, kept in "
                + storage.root.getAbsolutePath());
    }
}
