/*
 * Wraps any CommandAble as a Packet. Either constructor serialises the object to JSON with the
 * shared Gson instance, records the given serial number and copies the object's command code; the
 * pack type defaults to REQUEST unless the caller passes one.
 */
package the.flash.protocol.command;

import the.flash.PackType;
import the.flash.protocol.Packet;
import the.flash.util.GsonUtils;

public class NormalCommandPacket extends Packet {

    private String payLoad;

    public NormalCommandPacket(CommandAble able, long qid) {
        payLoad = GsonUtils.getGsonInstance().toJson(able);
        setSerNo(qid);
        // Read only once, so CMD keeps this value even if the wrapped object changes later.
        CMD = able.getCommand();
        setPackType(PackType.REQUEST);
    }

    public NormalCommandPacket(CommandAble able, long qid, PackType type) {
        payLoad = GsonUtils.getGsonInstance().toJson(able);
        setSerNo(qid);
        CMD = able.getCommand();
        setPackType(type);
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    private int CMD;

    @Override
    public int getCommand() {
        return CMD;
    }

    @Override
    public String toString() {
        return "NormalCommandPacket{" +
                "payLoad='" + payLoad + '\'' +
                ", CMD=" + CMD +
                '}';
    }
}
