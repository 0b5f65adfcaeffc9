/*
 * Takes logout response packets off the Netty pipeline and ends their handling at this handler,
 * without reading anything from them.
 */
package edu.jalnevan.student.netty.client.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import the.flash.protocol.response.LogoutResponsePacket;

public class LogoutResponseHandler  extends SimpleChannelInboundHandler<LogoutResponsePacket> {

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, LogoutResponsePacket logoutResponsePacket) {

    }
}
