/*
 * Serializer that turns objects into UTF-8 JSON bytes and JSON strings back into objects, both
 * through the single shared Gson instance.
 */
package the.flash.serialize;

import java.nio.charset.StandardCharsets;

import the.flash.util.GsonUtils;

public class GSONSerializer implements Serializer {
    @Override
    public byte getSerializerAlogrithm() {
        return SerializerAlgorithm.GSON;
    }

    @Override
    public byte[] serialize(Object object) {
        // Fixed UTF-8 rather than the platform default charset, so non-ASCII text encodes the same
        // on every device.
        return GsonUtils.getGsonInstance().toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Null json (an encrypted body) gives null.
     */
    @Override
    public <T> T deserialize(Class<T> clazz, String json) {
        if (json == null) return null;
        return GsonUtils.getGsonInstance().fromJson(json, clazz);
    }
}
