package the.flash.util;

import com.google.gson.Gson;

/**
 * One shared Gson for packets, payloads and cached JSON.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGsonInstance() {
        return gson;
    }
}
