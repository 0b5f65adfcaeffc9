/*
 * Handles the 0x90 reply, which HandleCMD_8E requests for some device types. It builds a
 * HardwareOffset from the frame starting at index 3 and reports it. Only frames exactly 14 bytes
 * long are used; all others are dropped without a report.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.model.matrix.HardwareOffset;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 90. 获取设备状态命令响应
 */
public class HandleCMD_90 extends RobotHandler<byte[]>{
    public HandleCMD_90(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0x90){
            handleDeviceState(bytes);
        }else{
            nextHandler.handle(bytes);
        }

    }

    private void handleDeviceState(byte[] bytes) {
        if (bytes.length > 3) {
            byte dataLen = bytes[2];
            // The length byte at index 2, plus the two leading bytes, must fit in the frame before
            // the exact-size check applies.
            if (bytes.length >= dataLen + 2) {
                if (bytes.length == 14) {   
                    HardwareOffset hardwareOffset = new HardwareOffset(bytes,3);
                    servicePresenter.reportOffsetData(hardwareOffset);
                }
            }
        }
    }
}
