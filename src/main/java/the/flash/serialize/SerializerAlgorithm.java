package the.flash.serialize;

public interface SerializerAlgorithm {
    // json 序列化
    byte GSON = 1;
}
