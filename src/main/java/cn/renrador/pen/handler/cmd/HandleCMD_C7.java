/*
 * Reports whether the decode-type setting succeeded, based on a 0xC7 frame: a status byte 3 of 0
 * reports true. Frames under four bytes, or with a declared length below 1, are ignored.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: C7. 接收点阵识别设置响应
 */
public class HandleCMD_C7 extends RobotHandler<byte[]>{
    public HandleCMD_C7(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0xC7){
            if(bytes.length < 4 || bytes[2] < 1) {
                return;
            }
            servicePresenter.reportSetMatrixDecodeTypeRes(bytes[3] == 0x00);
        }else{
            nextHandler.handle(bytes);
        }
    }
}
