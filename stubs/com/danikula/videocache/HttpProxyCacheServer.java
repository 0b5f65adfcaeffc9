// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served by any registry). A small
// HTTP server on the loopback address: getProxyUrl turns a media URL into a URL on it. The first
// request for a URL downloads the whole file into the app's cache folder; every request is then
// answered from that file, with byte ranges for seeking. Once a file is cached, getProxyUrl gives
// its path directly.
package com.danikula.videocache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern REQUEST = Pattern.compile("GET /(\\S+) HTTP");
    private static final Pattern RANGE = Pattern.compile("(?i)range:\\s*bytes=(\\d*)-(\\d*)");

    private final File cacheDir;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ServerSocket server;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy server could not start", e);
        }
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    Log.w(TAG, "accept failed", e);
                }
            }
        });
    }

    /** Non-HTTP URLs (local files) are given back as they are. */
    public String getProxyUrl(String url) {
        if (url == null || !url.toLowerCase(Locale.ROOT).startsWith("http")) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        String path = url.replaceAll("[?#].*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 || name.length() - dot > 6 ? "" : name.substring(dot);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return new File(cacheDir, hex + extension);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            Matcher request = REQUEST.matcher(String.valueOf(in.readLine()));
            long from = 0;
            long to = -1;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher range = RANGE.matcher(line);
                if (range.find()) {
                    from = range.group(1).isEmpty() ? 0 : Long.parseLong(range.group(1));
                    to = range.group(2).isEmpty() ? -1 : Long.parseLong(range.group(2));
                }
            }
            OutputStream out = s.getOutputStream();
            if (!request.find()) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String url = URLDecoder.decode(request.group(1), "UTF-8");
            // The whole file is downloaded before the first byte is answered, so a first request
            // waits for the full download, whereas the library streams data to the player while it
            // is still caching.
            File file = fetch(url);
            long length = file.length();
            to = to < 0 || to >= length ? length - 1 : to;
            boolean partial = from > 0 || to < length - 1;
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = (partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n"
                    + "Accept-Ranges: bytes\r\nContent-Length: " + Math.max(0, to - from + 1) + "\r\n"
                    + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + length + "\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                data.seek(from);
                byte[] buffer = new byte[64 * 1024];
                for (long left = to - from + 1; left > 0; ) {
                    int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "request failed", e);
        }
    }

    /** The cached file of url, downloaded first if it is not there yet (one download at a time). */
    private synchronized File fetch(String url) throws IOException {
        // Cached files are never removed here, unlike the library, whose default limit keeps its
        // cache to 512 MB by deleting the least recently used files.
        File file = cacheFile(url);
        if (file.exists()) {
            return file;
        }
        File part = new File(file.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream body = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n = body.read(buffer); n >= 0; n = body.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("could not keep " + file);
        }
        return file;
    }
}
