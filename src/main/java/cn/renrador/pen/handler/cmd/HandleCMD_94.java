package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 94. 点阵信息点阵版本响应
 */
public class HandleCMD_94 extends RobotHandler<byte[]>{
    public HandleCMD_94(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0x94){
            if(bytes.length < 7) {
                return;
            }
            byte len = bytes[2];
            if(len < 4) {
                return;
            }
            byte gain = 0;
            // gain stays 0 when the declared length is exactly 4 or the frame ends at byte 6.
            if(len > 4 && bytes.length > 7) {
                gain = bytes[7];
            }
            // The argument order is not the frame order: byte 5 comes first, then gain, then bytes
            // 3, 4 and 6.
            servicePresenter.reportMatrixCameraInfo(bytes[5], gain, bytes[3], bytes[4], bytes[6]);
        }else{
            nextHandler.handle(bytes);
        }
    }
}
