/*
 * Base type for every message: each packet carries a serial number, a delivery type that defaults
 * to BROADCAST and an encryption flag, while each subclass supplies the command code that
 * PacketCodec writes into the header and uses to choose the class when decoding.
 */
package the.flash.protocol;

import java.io.Serializable;

import the.flash.PackType;
import the.flash.protocol.command.CommandAble;

public abstract class Packet implements CommandAble, Serializable
{

    private long serNo;
    //包次类型
    private PackType packType = PackType.BROADCAST;

    //是否加密
    private boolean encode = false;

    public boolean isEncode()
    {
        return encode;
    }

    public void setEncode(boolean encode)
    {
        this.encode = encode;
    }

    public PackType getPackType()
    {
        return packType;
    }

    public void setPackType(PackType packType)
    {
        this.packType = packType;
    }

    public long getSerNo()
    {
        return serNo;
    }

    public void setSerNo(long serNo)
    {
        this.serNo = serNo;
    }

    @Override
    public abstract int getCommand();
}
