package the.flash.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class IMIdleStateHandler extends IdleStateHandler
{

    private static final int READER_IDLE_TIME = 60;

    public IMIdleStateHandler()
    {
        // Only the reader-idle timeout is used: if nothing is read for 60 seconds, the channel is
        // closed.
        super(READER_IDLE_TIME, 0, 0, TimeUnit.SECONDS);

    }

    @Override
    protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt)
    {
        // 可在此处处理掉线后的服务端的其他业务
        System.out.println(READER_IDLE_TIME + "秒内未读到数据，关闭连接");
        ctx.channel()
                .close();
    }

}
