/*
 * Reports the invalid-point count and percentage from a 0x98 frame, each as an unsigned 16-bit
 * value with the low byte first. The count comes from bytes 3 and 4, the percentage from bytes 5
 * and 6. Example: bytes 3 and 4 of 0x10 and 0x02 give a count of 0x0210, which is 528.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 98. 无效点数
 */
public class HandleCMD_98 extends RobotHandler<byte[]>{
    public HandleCMD_98(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1] == (byte)0X98){
            // Index 6 needs seven bytes, and a declared length under 4 cannot cover both pairs.
            if(bytes.length < 7 || bytes[2] < 4) {
                return;
            }
            int countHigh = bytes[4] & 0xFF;
            int countLow = bytes[3] & 0xFF;
            int count = (countHigh << 8) | countLow;
            int percentageHigh = bytes[6] & 0xFF;
            int percentageLow = bytes[5] & 0xFF;
            int percentage = (percentageHigh << 8) | percentageLow;
            servicePresenter.reportInvalidPointCount(count, percentage);

        }else{
            if(nextHandler!=null){
            nextHandler.handle(bytes);
            }
        }
    }
}
