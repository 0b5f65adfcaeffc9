/*
 * Reacts to the server's login reply and to the channel closing, and hands both to the
 * SocketClient singleton. A successful login goes to processLoginSuccess, a refused one to
 * handDisConnect, and a closed channel goes to processDisConnected after it is logged.
 */
package edu.jalnevan.student.netty.client.handler;

import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import the.flash.protocol.response.LoginResponsePacket;

public class LoginResponseHandler extends SimpleChannelInboundHandler<LoginResponsePacket> {

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
    }


    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, LoginResponsePacket loginResponsePacket) {
        loginResponsePacket.getUserId();
        loginResponsePacket.getUserName();
        if( loginResponsePacket.isSuccess() ){
            SocketClient.getInstance().processLoginSuccess(loginResponsePacket);
        }else{
            SocketClient.getInstance().handDisConnect();
        }
    }

    /**
     * super is not called here, so the channelInactive event stops at this handler and later
     * handlers in the pipeline never see it.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx)  {
        System.out.println("客户端连接被关闭!");
        MyLogger.e("TAG","channelInactive:  客户端连接被关闭");
        SocketClient.getInstance().processDisConnected();
    }
}
