package the.flash;

/**
 * Packet kind, sent as the second byte of the frame header.
 */
public enum PackType {
    //请求，需要回复
    REQUEST((byte) 1),
    //回复，带请求的serNo
    RESPONSE((byte) 2),
    //广播，不需要回复
    BROADCAST((byte) 3);

    private final byte type;

    PackType(byte type) {
        this.type = type;
    }

    public static byte getTypeByPackType(PackType packType) {
        return packType.type;
    }

    /**
     * Gives null for a byte that names no kind.
     */
    public static PackType getPackTypeByType(byte type) {
        for (PackType packType : values()) {
            if (packType.type == type) return packType;
        }
        return null;
    }
}
