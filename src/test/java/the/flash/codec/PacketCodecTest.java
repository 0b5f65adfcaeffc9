/*
 * Round-trips packets through Netty channels. PacketEncoder writes bytes that a second channel,
 * running Spliter then PacketDecoder, cuts into frames and turns back into packets. Cases cover
 * frames arriving back to back, a frame split across two writes, and an unknown command, which
 * yields nothing.
 */
package the.flash.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;

import the.flash.PackType;
import the.flash.protocol.Packet;
import the.flash.protocol.PacketCodec;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.request.show.CommitShowRequest;
import the.flash.protocol.request.LoginRequestPacket;
import the.flash.util.GsonUtils;

public class PacketCodecTest {

    private static LoginRequestPacket login() {
        LoginRequestPacket login = new LoginRequestPacket();
        login.setUserId("1001");
        // A non-ASCII name checks that multi-byte text survives the round trip.
        login.setUserName("张三");
        return login;
    }

    private static NormalCommandPacket command() {
        CommitShowRequest request = new CommitShowRequest();
        request.setBoardId("b1");
        request.setLeader(true);
        return new NormalCommandPacket(request, 10000001L, PackType.REQUEST);
    }

    private static ByteBuf encode(Packet... packets) {
        ByteBuf buf = Unpooled.buffer();
        // Frames are written back to back into one buffer, as they would arrive on a stream.
        for (Packet packet : packets) PacketCodec.INSTANCE.encode(buf, packet);
        return buf;
    }

    private static EmbeddedChannel inbound() {
        return new EmbeddedChannel(new Spliter(), new PacketDecoder());
    }

    /**
     * Packets are compared by class plus their Gson JSON, so every serialised field counts without
     * relying on equals().
     */
    private static void assertSame(Packet sent, Object received) {
        assertEquals(sent.getClass(), received.getClass());
        assertEquals(GsonUtils.getGsonInstance().toJson(sent), GsonUtils.getGsonInstance().toJson(received));
    }

    @Test
    public void packetsSurviveEncoderSpliterAndDecoder() {
        EmbeddedChannel out = new EmbeddedChannel(new PacketEncoder());
        EmbeddedChannel in = inbound();
        for (Packet sent : new Packet[]{login(), command()}) {
            out.writeOutbound(sent);
            in.writeInbound((ByteBuf) out.readOutbound());
            assertSame(sent, in.readInbound());
        }
    }

    @Test
    public void framesAreCutOutOfTheStream() {
        EmbeddedChannel in = inbound();
        in.writeInbound(encode(login(), command()));
        assertSame(login(), in.readInbound());
        assertSame(command(), in.readInbound());

        ByteBuf frame = encode(command());
        // The slice is retained, so when the pipeline releases it the rest of frame stays
        // readable; the read also moves frame past those 10 bytes.
        in.writeInbound(frame.readRetainedSlice(10));
        assertNull(in.readInbound());
        in.writeInbound(frame);
        assertSame(command(), in.readInbound());
    }

    @Test
    public void unknownCommandDecodesToNothing() {
        ByteBuf buf = Unpooled.buffer();
        // Hand-built frame whose two-byte body "{}" is preceded by its length 2.
        buf.writeByte(1).writeByte(3).writeInt(7).writeLong(0).writeByte(0).writeInt(2).writeBytes("{}".getBytes());
        EmbeddedChannel in = inbound();
        in.writeInbound(buf);
        assertNull(in.readInbound());
    }
}
