package edu.jalnevan.student.netty.client.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.TimeUnit;

import the.flash.protocol.request.HeartBeatRequestPacket;

/**
 * Sends a heartbeat every HEARTBEAT_INTERVAL seconds while the channel is active, well inside the
 * 60 s that the teacher allows without a write; its replies keep IMIdleStateHandler's 60 s read
 * timeout from closing the link. It sits after
 * PacketEncoder, so ctx writes pass the encoder on their way out.
 */
public class HeartBeatTimerHandler extends ChannelInboundHandlerAdapter {

    private static final int HEARTBEAT_INTERVAL = 20;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        scheduleSendHeartBeat(ctx);
        super.channelActive(ctx);
    }

    private void scheduleSendHeartBeat(ChannelHandlerContext ctx) {
        ctx.executor().schedule(() -> {
            // Stops rescheduling once the channel is closed.
            if (ctx.channel().isActive()) {
                ctx.writeAndFlush(new HeartBeatRequestPacket());
                scheduleSendHeartBeat(ctx);
            }
        }, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);
    }
}
