// Stand-in for the school cloud's OBS object storage (not to be had here): a small HTTP server on loopback that the real OBS client (esdk-obs-android) stores objects on and reads them back from.
package school.cloud;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
    private ServerSocket server;

    public ObjectStorage(File root) {
        this.root = root;
    }

    /** Port 0 takes a free port. */
    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "object-storage").start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * One request a connection. The answer's head is written here, not by the JDK's HTTP server,
     * which respells header names ("Content-length"): clients on the JVM look up "Content-Length"
     * and "Content-Range" as servers spell them.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            File file = new File(root, URI.create(request[1]).getPath());
            String method = request[0];
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            if (method.equals("PUT")) {
                file.getParentFile().mkdirs();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
                try (OutputStream stored = new DigestOutputStream(new FileOutputStream(file), md5)) {
                    copy(in, stored, length);
                }
                answer(out, "200 OK", "ETag: \"" + hex(md5.digest()) + "\"\r\nContent-Length: 0\r\n");
            } else if (!file.isFile() || !(method.equals("GET") || method.equals("HEAD"))) {
                byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                        + (file.isFile() ? "MethodNotAllowed" : "NoSuchKey") + "</Code></Error>")
                        .getBytes(StandardCharsets.UTF_8);
                answer(out, file.isFile() ? "405 Method Not Allowed" : "404 Not Found",
                        "Content-Type: application/xml\r\nContent-Length: " + error.length + "\r\n");
                if (!method.equals("HEAD")) out.write(error);
            } else {
                send(out, headers.get("range"), file, method.equals("HEAD"));
            }
            out.flush();
        } catch (IOException | RuntimeException | NoSuchAlgorithmException e) {
            // the connection dropped, or the request was not one this server reads
        }
    }

    /** The whole object, or the one range "bytes=first-[last]" that the client's download asks for. */
    private static void send(OutputStream out, String range, File file, boolean head) throws IOException, NoSuchAlgorithmException {
        long length = file.length();
        long first = 0;
        long last = length - 1;
        String headers = "";
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            first = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) last = Math.min(last, Long.parseLong(bounds[1]));
            headers = "Content-Range: bytes " + first + "-" + last + "/" + length + "\r\n";
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        headers += "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
                + "ETag: \"" + hex(md5(file)) + "\"\r\n"
                + "Last-Modified: " + DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)) + "\r\n"
                + "Accept-Ranges: bytes\r\n";
        long count = last - first + 1;
        if (head) {
            answer(out, "200 OK", headers + "Content-Length: " + length + "\r\n");
            return;
        }
        answer(out, range != null ? "206 Partial Content" : "200 OK", headers + "Content-Length: " + count + "\r\n");
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(first);
            copy(Channels.newInputStream(in.getChannel()), out, count);
        }
    }

    /** The status line and headers (each ending in CRLF), spelt as given; one request a connection. */
    private static void answer(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
            out.write(buffer, 0, n);
        }
    }

    /** A line of the request's head, without its CRLF. */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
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
