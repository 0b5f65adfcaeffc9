package cn.renrador.pen.http;

/**
 * Where the note API lives and the key its requests are signed with. The app sets both before
 * the first request.
 */
public class HttpConfig {
    public static String baseUrl = "";
    public static String secretKey = "";
}
