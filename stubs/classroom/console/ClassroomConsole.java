// Stand-in for the teacher's classroom console (a server that commands the tablets; not rebuilt): its TCP, UDP and HTTP ends, on loopback.
package classroom.console;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import the.flash.Constants;
import the.flash.PackType;
import the.flash.codec.PacketDecoder;
import the.flash.codec.PacketEncoder;
import the.flash.codec.Spliter;
import the.flash.protocol.Packet;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.request.HeartBeatRequestPacket;
import the.flash.protocol.request.LoginRequestPacket;
import the.flash.protocol.response.HeartBeatResponsePacket;
import the.flash.protocol.response.LoginResponsePacket;
import the.flash.util.GsonUtils;

/**
 * Stand-in for the teacher's classroom console, the server that runs a class and commands the
 * students' tablets; it is not rebuilt. On loopback only, through the project's own codec, it
 * announces its class over UDP to the port in the.flash.Constants, serves /online.json and the
 * class's files over HTTP, logs students in over TCP from its class description, answers
 * heartbeats and requests from its ClassState, sends broadcasts when asked, and records what the
 * students sent.
 */
public class ClassroomConsole {
    private static final Gson GSON = GsonUtils.getGsonInstance();
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final AttributeKey<String> USER = AttributeKey.valueOf("user");

    private final JsonObject classDescription;
    private final File fileDir;
    private final int tcpPort;
    private final int httpPort;
    /** Command and payload (the whole packet's JSON for login and heartbeat) of each packet received. */
    private final List<Map.Entry<Integer, String>> received = new ArrayList<>();
    private final ChannelGroup students = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private ClassState state;
    private NioEventLoopGroup group;
    private Channel server;
    private HttpServer http;
    private DatagramSocket udp;

    /**
     * classDescription holds the class's fields of a LoginResponsePacket (lessonId, courseId,
     * canLeave, showWeb, showStuApp, allStudents, allTeams, classListResult, subjectListResult,
     * allFiles), teacherId, teacherName, className and subjectId, and may hold the class's first
     * state under the reply fields of its requests (boardBeanList, examBoardList, voteDataBeans,
     * ...); what it leaves out takes defaults. fileDir (may be null) holds the files served over
     * HTTP. Port 0 takes a free port.
     */
    public ClassroomConsole(JsonObject classDescription, File fileDir, int tcpPort, int httpPort) {
        this.classDescription = classDescription;
        this.fileDir = fileDir;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
    }

    public void start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        state = new ClassState(classDescription,
                "http://" + LOOPBACK.getHostAddress() + ":" + http.getAddress().getPort() + "/");
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new Spliter(), new PacketDecoder(), new PacketEncoder(), new Session());
                    }
                }).bind(LOOPBACK, tcpPort).sync().channel();
        udp = new DatagramSocket(0, LOOPBACK);
        group.scheduleAtFixedRate(this::announce, 0, 2, TimeUnit.SECONDS);
    }

    public void stop() {
        udp.close();
        http.stop(0);
        server.close();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    public int port() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    private JsonObject announcement() {
        return state.announcement(port(), LOOPBACK.getHostAddress());
    }

    private void announce() {
        byte[] data = announcement().toString().getBytes(StandardCharsets.UTF_8);
        try {
            udp.send(new DatagramPacket(data, data.length, LOOPBACK, Constants.GROUPPROT));
        } catch (IOException e) {
            System.err.println("announcement not sent: " + e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = fileDir == null ? null : new File(fileDir, path);
        byte[] body = null;
        if (path.equals("/online.json")) {
            body = announcement().toString().getBytes(StandardCharsets.UTF_8);
        } else if (file != null && file.isFile()
                && file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Sends a broadcast (a code of CommandAble.BC, its bean's JSON) to every student logged in,
     * after applying it to the class's state.
     */
    public void broadcast(int command, String payload) {
        JsonObject bean = JsonParser.parseString(payload).getAsJsonObject();
        state.apply(command, bean);
        students.writeAndFlush(packet(command, bean, 0, PackType.BROADCAST));
    }

    /**
     * The payloads the students sent with this command so far, waiting up to timeoutMillis until
     * there are at least count of them.
     */
    public synchronized List<String> received(int command, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<String> found = received.stream().filter(e -> e.getKey() == command)
                    .map(Map.Entry::getValue).collect(Collectors.toList());
            long left = end - System.currentTimeMillis();
            if (found.size() >= count || left <= 0) return found;
            wait(left);
        }
    }

    private synchronized void record(int command, String payload) {
        received.add(new AbstractMap.SimpleEntry<>(command, payload));
        notifyAll();
    }

    private static NormalCommandPacket packet(int command, JsonElement payload, long serNo, PackType type) {
        NormalCommandPacket packet = new NormalCommandPacket(new Command(command), serNo, type);
        packet.setPayLoad(payload.toString());
        return packet;
    }

    /** Only gives a packet its command; the payload is set as JSON text afterwards. */
    private static class Command implements CommandAble {
        private final transient int command;

        Command(int command) {
            this.command = command;
        }

        @Override
        public int getCommand() {
            return command;
        }
    }

    /** One student's connection. */
    private class Session extends SimpleChannelInboundHandler<Packet> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
            Channel channel = ctx.channel();
            boolean command = packet instanceof NormalCommandPacket;
            String payload = command ? ((NormalCommandPacket) packet).getPayLoad() : GSON.toJson(packet);
            record(packet.getCommand(), payload);
            if (packet instanceof LoginRequestPacket) {
                LoginRequestPacket login = (LoginRequestPacket) packet;
                JsonObject answer = state.login(login.getUserId(), login.getUserName());
                if (answer.get("success").getAsBoolean() && channel.attr(USER).setIfAbsent(login.getUserId()) == null) {
                    connectChange(answer.get("myself"), true);
                    students.add(channel);
                }
                channel.writeAndFlush(GSON.fromJson(answer, LoginResponsePacket.class));
            } else if (packet instanceof HeartBeatRequestPacket) {
                channel.writeAndFlush(new HeartBeatResponsePacket());
            } else if (command && packet.getPackType() == PackType.REQUEST) {
                JsonObject answer = state.answer(channel.attr(USER).get(), packet.getCommand(),
                        JsonParser.parseString(payload).getAsJsonObject());
                if (answer != null) {
                    channel.writeAndFlush(packet(packet.getCommand() + CommandAble.diff, answer, packet.getSerNo(), PackType.RESPONSE));
                }
                if (packet.getCommand() == CommandAble.RQ.COMMITSHOW && answer.get("success").getAsBoolean()) {
                    // the work is on the teacher's board, and the class is shown it
                    JsonObject p = JsonParser.parseString(payload).getAsJsonObject();
                    JsonObject update = new JsonObject();
                    update.add("showBoardItemBean", state.commit(p.get("boardId").getAsString(), p.get("userId").getAsString()));
                    students.writeAndFlush(packet(CommandAble.BC.SHOWBOARDUPATESTATE, update, 0, PackType.BROADCAST));
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String user = ctx.channel().attr(USER).get();
            if (user != null) connectChange(state.leave(user), false);
        }

        /** Tells the other students that one joined or left (StudentConnectStateChangeBoard). */
        private void connectChange(JsonElement student, boolean connect) {
            JsonObject change = new JsonObject();
            change.add("student", student);
            change.addProperty("connect", connect);
            students.writeAndFlush(packet(CommandAble.BC.STUDENT_CONNECT_CHANGE, change, 0, PackType.BROADCAST));
        }
    }

    /**
     * Runs a class until stopped: args are an optional class-description JSON file and an
     * optional folder of files to serve; -Dconsole.port (default: a free port) and
     * -Dconsole.httpPort (default the.flash.Constants.HTTP_FILE) set the ports. Each line read is
     * sent as a broadcast: "<command> <json>", e.g. "4000043 {}" ends the class.
     */
    public static void main(String[] args) throws Exception {
        JsonObject description = args.length > 0
                ? JsonParser.parseString(Files.readString(new File(args[0]).toPath())).getAsJsonObject()
                : new JsonObject();
        ClassroomConsole console = new ClassroomConsole(description, args.length > 1 ? new File(args[1]) : null,
                Integer.getInteger("console.port", 0), Integer.getInteger("console.httpPort", Constants.HTTP_FILE));
        console.start();
        System.out.println("Class announced: " + console.announcement());
        System.out.println("Broadcast with a line \"<command> <json>\"; \"4000043 {}\" ends the class.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 2);
            try {
                if (!parts[0].isEmpty()) console.broadcast(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "{}");
            } catch (RuntimeException e) {
                System.out.println("not sent: " + e);
            }
        }
    }
}
