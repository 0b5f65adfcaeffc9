/*
 * Turns frames whose second byte is 0x3F into key events and passes every other frame down the
 * handler chain, stopping if no next handler is set. The value at index 4 picks the report code:
 * 0, 1 and 2 each map to a different code, and any other value reports nothing.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 3F.	通知客户端笔按键或其他控制键的事件
 */
public class HandleCMD_3F extends RobotHandler<byte[]>{
    public HandleCMD_3F(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0x3F){
            handleKeyEvent(bytes);
        }else{
            if(nextHandler!=null){
                nextHandler.handle(bytes);
            }
        }
    }

    public void handleKeyEvent(byte[] data){
        if(data.length > 4) {
            if(data[4] == 0){
                servicePresenter.reportKeyEvent(0x6E);
            }
            else if(data[4] == 1){
                servicePresenter.reportKeyEvent(0x6F);
            }
            else if(data[4] == 2){
                servicePresenter.reportKeyEvent(0x70);
            }
        }
    }

}
