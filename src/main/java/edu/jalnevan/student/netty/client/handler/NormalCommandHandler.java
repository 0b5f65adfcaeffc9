/*
 * Routes command packets from the server by their pack type. Requests are answered here. JSON
 * payloads are decoded with Gson, a response packet that reuses the request's serial number is
 * written back on the same channel, and most commands also post an EventBus event for the app.
 * Replies to this client's own requests go to SocketClient's request queue, and broadcasts go to
 * SocketClient.processBc.
 */
package edu.jalnevan.student.netty.client.handler;

import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.greenrobot.eventbus.EventBus;

import the.flash.PackType;
import the.flash.protocol.command.CommandAble;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.request.HelloWorldRequest;
import the.flash.protocol.command.request.MessageRequest;
import the.flash.protocol.command.request.StartFileTransRequest;
import the.flash.protocol.command.response.MessageResponse;
import the.flash.protocol.command.response.StartChatResponse;
import the.flash.protocol.command.response.StartFileTransResponse;
import the.flash.protocol.command.response.StartGameResponse;
import the.flash.util.GsonUtils;

public class NormalCommandHandler extends SimpleChannelInboundHandler<NormalCommandPacket> {

    private static final String TAG = NormalCommandHandler.class.getSimpleName();

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, NormalCommandPacket pack) {
        // Any pack type not listed in the cases gets no action, and the packet is still consumed
        // here.
        switch (pack.getPackType()) {
            case REQUEST://请求消息，需要回复
                processRquest(channelHandlerContext, pack);
                break;
            case RESPONSE://回复信息
                // The reply is handed to SocketClient's request queue through receiveSuccess;
                // nothing else in this handler reads it.
                SocketClient.getInstance().getRequestQueue().receiveSuccess(pack);
                break;
            case BROADCAST://广播消息
                processBoard(channelHandlerContext, pack);
                break;

        }
    }

    private void processBoard(ChannelHandlerContext ctx, NormalCommandPacket pack) {
        SocketClient.getInstance().processBc(ctx, pack);
    }

    /**
     * 处理请求消息，并回复
     *
     * @param ctx
     * @param pack
     */
    private void processRquest(ChannelHandlerContext ctx, NormalCommandPacket pack) {
        // A command matched by none of the cases gets neither a reply nor an event.
        switch (pack.getCommand()) {
            case CommandAble.RQ.HELLOWORLD://hello world
                // A hello-world request is only decoded and logged; no response packet is written
                // back for it.
                HelloWorldRequest req = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(),HelloWorldRequest.class);
                MyLogger.e(TAG, "processRquest: " + req.toString());
                break;
            case CommandAble.RQ.STARTGAME://开始游戏
                // For the start-game and start-chat commands, the event is posted before the reply
                // is written. For message and file-transfer commands, the reply goes first.
                EventBus.getDefault().post(new MyEvent(EventTag.startGame));
                StartGameResponse response = new StartGameResponse();
                // The reply keeps pack.getSerNo() and is marked RESPONSE, so the sender can pair
                // it with the request it made.
                ctx.channel().writeAndFlush(new NormalCommandPacket(response, pack.getSerNo(), PackType.RESPONSE));
                break;
            case CommandAble.RQ.STARTCHAT://开始聊天
                EventBus.getDefault().post(new MyEvent(EventTag.startChat));
                StartChatResponse scr = new StartChatResponse();
                ctx.channel().writeAndFlush(new NormalCommandPacket(scr, pack.getSerNo(), PackType.RESPONSE));
                break;
            case CommandAble.RQ.MESSAGE://远程消息
                MessageRequest messageRequest = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), MessageRequest.class);
                MessageResponse messageResponse = new MessageResponse();
                ctx.channel().writeAndFlush(new NormalCommandPacket(messageResponse, pack.getSerNo(), PackType.RESPONSE));

                MyEvent event = new MyEvent(EventTag.normalremoteMessageArrive);
                // The decoded request rides on the event as its object, so subscribers get its
                // fields rather than the raw payload.
                event.setObject(messageRequest);
                EventBus.getDefault().post(event);
                break;

            case CommandAble.RQ.STARTFILETRANS://开始文件传输
                StartFileTransRequest startFileTransRequest = GsonUtils.getGsonInstance().fromJson(pack.getPayLoad(), StartFileTransRequest.class);
                StartFileTransResponse startFileTransResponse = new StartFileTransResponse();
                ctx.channel().writeAndFlush(new NormalCommandPacket(startFileTransResponse, pack.getSerNo(), PackType.RESPONSE));

                MyEvent startFileTransEvent = new MyEvent(EventTag.startFileTrans);
                // As with messages, the decoded file-transfer request is attached to the event
                // after the reply has been flushed.
                startFileTransEvent.setObject(startFileTransRequest);
                EventBus.getDefault().post(startFileTransEvent);
                break;
        }

    }
}
