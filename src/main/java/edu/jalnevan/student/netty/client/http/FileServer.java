package edu.jalnevan.student.netty.client.http;

import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import the.flash.Constants;

/**
 * Serves files from the HTTP directory on port Constants.HTTP_FILE, with one shared instance from
 * getInstance.
 */
public class FileServer {
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private volatile ChannelGroup group;
    private String path;
    private static final String TAG = FileServer.class.getSimpleName();
    private static Object instanceObj = new Object();
    private boolean isServerStart;


    private static volatile FileServer instance;

    /**
     * The lock is taken only while the instance is still null. The path is read from FileManager
     * once, when the instance is created.
     */
    public static FileServer getInstance() {

        if (instance == null) {
            synchronized (instanceObj) {
                if (instance == null) {
                    FileServer server = new FileServer();
                    server.path = FileManager.getInstance().getHttpDir().getAbsolutePath();
                    instance = server;
                }
            }
        }
        return instance;
    }

    public FileServer() {

    }


    /**
     * Shutting down the groups also closes the bound channel, which ends the wait in the server
     * thread.
     */
    public synchronized void stopServer() {
        isServerStart = false;
        // No quiet period: the port is free at once for a class that starts right after.
        if (workerGroup != null) {
            workerGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
        }
        if (bossGroup != null) {
            bossGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns at once. Binding and serving run on a new thread that blocks until the server
     * channel closes. A start while one binds or serves is ignored, so stopServer always holds
     * the groups of the server that runs.
     */
    public synchronized void startServer() {
        if( isServerStart ){
            return;
        }
        isServerStart = true;
        // This run's own groups: a stop and a new start may overlap its end.
        EventLoopGroup boss = bossGroup = new NioEventLoopGroup();
        EventLoopGroup worker = workerGroup = new NioEventLoopGroup();
        new Thread() {
            public void run() {
                super.run();
                try {
                    ServerBootstrap b = new ServerBootstrap();
                    b.group(boss, worker)
                            .channel(NioServerSocketChannel.class)
                            .localAddress(new InetSocketAddress(Constants.HTTP_FILE))
                            .childOption(ChannelOption.SO_KEEPALIVE, true)
                            .childOption(ChannelOption.SO_REUSEADDR, true)
                            .childOption(ChannelOption.TCP_NODELAY, true)
                            .childHandler(new ChannelInitializer<SocketChannel>() {
                                @Override
                                public void initChannel(SocketChannel ch)
                                        throws Exception {

                                    ChannelPipeline p = ch.pipeline();
                                    // 以下为HTTP服务编码器
                                    p.addLast("http-decoder", new HttpRequestDecoder());
                                    // Joins each request into one message of at most 65536 bytes
                                    // before FileServerHandler sees it.
                                    p.addLast("http-aggregator", new HttpObjectAggregator(65536));
                                    p.addLast("http-encoder", new HttpResponseEncoder());
                                    // Lets the handler write file content as a chunked stream
                                    // instead of one buffer.
                                    p.addLast("http-chunked", new ChunkedWriteHandler());
                                    p.addLast("fileServerHandler", new FileServerHandler(path));
                                }

                            });

                    ChannelFuture f = b.bind().sync();
                    f.channel().closeFuture().sync();
                } catch (Exception e) {
                    MyLogger.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    // Reached after the channel closes or the bind fails, so a later startServer
                    // can bind again (unless a later start already runs its own server).
                    synchronized (FileServer.this) {
                        if (bossGroup == boss) isServerStart = false;
                    }
                    worker.shutdownGracefully();
                    boss.shutdownGracefully();
                }
            }
        }.start();
    }

}
