package the.flash.codec;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import the.flash.protocol.Packet;
import the.flash.protocol.PacketCodec;

/**
 * Turns each frame from Spliter into a Packet; unknown or encrypted frames are dropped.
 */
public class PacketDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        Packet packet = PacketCodec.INSTANCE.decode(in);
        if (packet != null) {
            out.add(packet);
        }
    }
}
