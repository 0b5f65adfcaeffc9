/*
 * Converts Packet objects to length-prefixed binary frames and back through one shared instance.
 * encode serializes the packet, then writes a fixed 19-byte header (version, pack type, command,
 * serial number, encryption flag, body length) followed by the body. decode reads the same fields
 * in the same order, so the two methods must change together. The command code selects the target
 * class, and the pack type and serial number from the header are copied onto the rebuilt packet.
 */
package the.flash.protocol;

import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import the.flash.PackType;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.request.HeartBeatRequestPacket;
import the.flash.protocol.request.LoginRequestPacket;
import the.flash.protocol.request.LogoutRequestPacket;
import the.flash.protocol.request.TeacherLoginRequestPacket;
import the.flash.protocol.request.TeacherRestoreRequestPacket;
import the.flash.protocol.request.TeacherStartClassRequestPacket;
import the.flash.protocol.response.HeartBeatResponsePacket;
import the.flash.protocol.response.LoginResponsePacket;
import the.flash.protocol.response.LogoutResponsePacket;
import the.flash.protocol.response.TeacherLoginResponsePacket;
import the.flash.protocol.response.TeacherRestoreResponsePacket;
import the.flash.protocol.response.TeacherStartClassResponsePacket;
import the.flash.serialize.Serializer;
import the.flash.util.AesUtils;
import the.flash.util.GsonUtils;

public class PacketCodec
{
    //表明是version1版本
    private static final int VERSION = 1;

    public static final PacketCodec INSTANCE = new PacketCodec();

    /**
     * Holds one entry per ID passed to regResKey; registering the same ID again replaces the
     * earlier value.
     */
    private Map<String, String> reskey = new HashMap<>();

    private String TAG = getClass().getSimpleName();

    /**
     * Maps each command code to the class decode builds; a code below NORMAL_COMMAND with no entry
     * here makes decode return null.
     */
    private final Map<Integer, Class<? extends Packet>> packetTypeMap;

    private PacketCodec()
    {
        packetTypeMap = new HashMap<>();
        packetTypeMap.put(CommandAble.LOGIN_REQUEST, LoginRequestPacket.class);
        packetTypeMap.put(CommandAble.TEACHER_LOGIN_REQUEST, TeacherLoginRequestPacket.class);

        packetTypeMap.put(CommandAble.LOGIN_RESPONSE, LoginResponsePacket.class);
        packetTypeMap.put(CommandAble.TEACHER_LOGIN_RESPONSE, TeacherLoginResponsePacket.class);

        packetTypeMap.put(CommandAble.TEACHER_START_CLASS_REQUEST, TeacherStartClassRequestPacket.class);
        packetTypeMap.put(CommandAble.TEACHER_START_CLASS_RESPONSE, TeacherStartClassResponsePacket.class);


        packetTypeMap.put(CommandAble.TEACHER_RESTORE_REQUEST, TeacherRestoreRequestPacket.class);
        packetTypeMap.put(CommandAble.TEACHER_RESTORE_RESPONSE, TeacherRestoreResponsePacket.class);

        packetTypeMap.put(CommandAble.LOGOUT_REQUEST, LogoutRequestPacket.class);
        packetTypeMap.put(CommandAble.LOGOUT_RESPONSE, LogoutResponsePacket.class);

        packetTypeMap.put(CommandAble.HEARTBEAT_REQUEST, HeartBeatRequestPacket.class);
        packetTypeMap.put(CommandAble.HEARTBEAT_RESPONSE, HeartBeatResponsePacket.class);

        packetTypeMap.put(CommandAble.NORMAL_COMMAND, NormalCommandPacket.class);

    }

    public void regResKey(String studentID)
    {
        // Stores the result of AesUtils.getKeyById under the given ID.
        reskey.put(studentID, AesUtils.getKeyById(studentID));
    }

    public void encode(ByteBuf byteBuf, Packet packet)
    {
        //先序列化
        MyLogger.e(TAG, "encode: " + GsonUtils.getGsonInstance()
                .toJson(packet));
        byte[] bytes = Serializer.DEFAULT.serialize(packet);
        //写入到byteBuf
        byteBuf.writeByte(VERSION);
        // The pack type travels as a single byte through PackType's mapping, and decode turns it
        // back with getPackTypeByType.
        byteBuf.writeByte(PackType.getTypeByPackType(packet.getPackType()));
        byteBuf.writeInt(packet.getCommand());
        byteBuf.writeLong(packet.getSerNo());
        //写入标记，是否加密了
        byteBuf.writeByte(packet.isEncode() ? 1 : 0);
        // The length prefix lets decode check that the whole body is present before reading it;
        // for example, a 30-byte body gives a 19 + 30 = 49-byte frame.
        byteBuf.writeInt(bytes.length);
        byteBuf.writeBytes(bytes);
    }


    public Packet decode(ByteBuf byteBuf)
    {
        // The version byte is skipped without being read, so its value never affects decoding.
        byteBuf.skipBytes(1);
        final PackType packType = PackType.getPackTypeByType(byteBuf.readByte());
        int command1 = byteBuf.readInt();
        long serNo = byteBuf.readLong();
        int encode = byteBuf.readByte();
        int length = byteBuf.readInt();
        // A negative length or one larger than the readable bytes throws here, before the array is
        // allocated, so a corrupt header cannot read past the buffer.
        if (length < 0 || length > byteBuf.readableBytes())
        {
            throw new IndexOutOfBoundsException("invalid packet length: " + length
                    + ", readable bytes: " + byteBuf.readableBytes());
        }
        byte[] bytes = new byte[length];
        byteBuf.readBytes(bytes);
        // 只有未加密的数据才转为字符串
        String decodeStr = null;
        // When the flag is 1, decodeStr stays null, and that null is what reaches the serializer
        // below.
        if (encode != 1)
        {
            decodeStr = new String(bytes, StandardCharsets.UTF_8);
        }
        MyLogger.e(TAG, "decode: " + decodeStr);
        //反序列化
        Class<? extends Packet> requestType = getRequestType(command1);
        Serializer serializer = getSerializer();

        // An unrecognised command returns null instead of throwing, so callers must handle a null
        // packet.
        if (requestType != null && serializer != null)
        {
            Packet deserialize = serializer.deserialize(requestType, decodeStr);

            if (deserialize != null)
            {
                // These header values are written onto the decoded packet and replace whatever the
                // body set for the same fields.
                deserialize.setPackType(packType);
                deserialize.setSerNo(serNo);
            }

            return deserialize;
        }
        return null;
    }

    private Serializer getSerializer()
    {
        //可以根据序列化算法标识来获得
        return Serializer.DEFAULT;
    }


    private Class<? extends Packet> getRequestType(int command)
    {
        // 1000001 及以上的指令都按普通指令包处理
        if (command >= CommandAble.NORMAL_COMMAND) return NormalCommandPacket.class;
        // Codes below NORMAL_COMMAND rely on the map alone; for example, a code that was never
        // registered in the constructor yields null.
        return packetTypeMap.get(command);
    }


}
