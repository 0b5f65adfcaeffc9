/*
 * Handles the 0x8F reply by combining bytes 4 and 3, passed in that order to bytesHelper, into one
 * integer and reporting it through memorySizeCallBack. Frames under five bytes are ignored, and
 * other commands go to the next handler if one is set.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 8F. 获取离线笔记内存大小响应
 */
public class HandleCMD_8F extends RobotHandler<byte[]>{


    public HandleCMD_8F(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0x8F){
            if(bytes.length < 5) return;
            servicePresenter.memorySizeCallBack(bytesHelper.bytesToInteger(bytes[4],bytes[3]));
        }else{
            if(nextHandler!=null){
                nextHandler.handle(bytes);
            }
        }
    }
}
