/*
 * End-to-end test of ClassroomConsole over a real loopback TCP connection. A Netty client with a
 * Spliter, PacketDecoder and PacketEncoder pipeline logs in as a student, receives an unprompted
 * broadcast, then sends a request that the console answers. Every incoming packet lands in a
 * blocking queue that the test polls with a five-second timeout. The checks therefore run in
 * arrival order, and a missing packet shows up as null instead of hanging the test.
 */
package classroom.console;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import the.flash.PackType;
import the.flash.codec.PacketDecoder;
import the.flash.codec.PacketEncoder;
import the.flash.codec.Spliter;
import the.flash.protocol.Packet;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.broad.ShowBoardAddBoard;
import the.flash.protocol.command.request.show.GetBoardByIdRequest;
import the.flash.protocol.command.response.show.GetBoardByIdResponse;
import the.flash.protocol.request.LoginRequestPacket;
import the.flash.protocol.response.LoginResponsePacket;
import the.flash.util.GsonUtils;

public class ClassroomConsoleTest {
    /**
     * The same instance GSONSerializer uses, so payloads parse here as they do in the codec.
     */
    private static final Gson GSON = GsonUtils.getGsonInstance();

    @Test
    public void studentLogsInHearsABroadcastAndAsksForItsBoard() throws Exception {
        // The lesson JSON uses unquoted keys and single quotes, which JsonParser.parseString
        // accepts because it reads leniently. Student s1 named Ann is what the login below must
        // match.
        ClassroomConsole console = new ClassroomConsole(JsonParser.parseString(
                "{lessonId:'L7',allStudents:[{id:'s1',name:'Ann'}]}").getAsJsonObject(), null, 0, 0);
        console.start();
        // One event-loop thread is enough for the single client channel.
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        // Filled on the Netty event-loop thread and drained on the test thread; poll blocks until
        // a packet arrives or the timeout passes.
        BlockingQueue<Packet> in = new LinkedBlockingQueue<>();
        try {
            Channel student = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // Order matters for inbound bytes: Spliter runs before PacketDecoder,
                            // and the last handler only ever sees decoded Packet objects.
                            ch.pipeline().addLast(new Spliter(), new PacketDecoder(), new PacketEncoder(),
                                    new SimpleChannelInboundHandler<Packet>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
                                            in.add(packet);
                                        }
                                    });
                        }
                    }).connect(InetAddress.getLoopbackAddress(), console.port()).sync().channel();

            LoginRequestPacket login = new LoginRequestPacket();
            login.setUserId("s1");
            login.setUserName("Ann");
            student.writeAndFlush(login);
            // With no reply, poll returns null after five seconds and the next line fails with a
            // NullPointerException instead of waiting forever.
            LoginResponsePacket answer = (LoginResponsePacket) in.poll(5, SECONDS);
            assertTrue(answer.isSuccess());
            assertEquals("L7", answer.getLessonId());
            assertEquals("Ann", answer.getMyself().getName());

            // Pushed without any request, so it must be the next packet in the queue and carry the
            // BROADCAST pack type.
            console.broadcast(CommandAble.BC.SHOWBOARDADD, "{showBoardBean:{showId:'b1',showName:'Draw'}}");
            NormalCommandPacket added = (NormalCommandPacket) in.poll(5, SECONDS);
            assertEquals(PackType.BROADCAST, added.getPackType());
            assertEquals("b1", GSON.fromJson(added.getPayLoad(), ShowBoardAddBoard.class).getShowBoardBean().getShowId());

            GetBoardByIdRequest ask = new GetBoardByIdRequest();
            ask.setBoardId("b1");
            // The serial number 10000001 must come back unchanged on the reply; that is how a
            // response is matched to its request.
            student.writeAndFlush(new NormalCommandPacket(ask, 10000001L, PackType.REQUEST));
            NormalCommandPacket reply = (NormalCommandPacket) in.poll(5, SECONDS);
            assertEquals(CommandAble.RS.GETBOARDBYID, reply.getCommand());
            assertEquals(10000001L, reply.getSerNo());
            assertEquals("Draw", GSON.fromJson(reply.getPayLoad(), GetBoardByIdResponse.class).getShowBoardBean().getShowName());
            // The console keeps the raw request JSON. Gson writes it with quoted keys, unlike the
            // lenient JSON given to the constructor.
            assertEquals("{\"boardId\":\"b1\"}", console.received(CommandAble.RQ.GETBOARDBYID, 1, 0).get(0));
        } finally {
            // A zero quiet period and a one-second timeout keep shutdown short. The console is
            // stopped even when an assertion fails.
            group.shutdownGracefully(0, 1, SECONDS);
            console.stop();
        }
    }
}
