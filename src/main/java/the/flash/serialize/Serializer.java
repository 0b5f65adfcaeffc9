/*
 * Contract for turning objects into bytes and JSON strings back into objects, with a GSON-based
 * default instance.
 */
package the.flash.serialize;

public interface Serializer {
    //默认的序列化和反序列化方式
    Serializer DEFAULT = new GSONSerializer();

    /**
     * 序列化算法
     */
    byte getSerializerAlogrithm();

    /**
     * java对象转换成二进制
     */
    byte[] serialize(Object object);

    /**
     * json字符串转换成java对象
     */
    <T> T deserialize(Class<T> clazz, String json);
}
