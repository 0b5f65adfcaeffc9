/*
 * Forwards the payload of a 0xB8 offline-data frame to reportMatrixDataSync as a newly copied
 * array.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

import java.util.Arrays;

/**
 * Des: B8. 接收离线笔记数据响应
 */
public class HandleCMD_B8 extends RobotHandler<byte[]>{
    public HandleCMD_B8(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0xB8){
            handleMatrixOfflineData(bytes);
        }else{
            nextHandler.handle(bytes);
        }
    }

    private  void  handleMatrixOfflineData( byte[] bytes){
        if(servicePresenter==null)  return;
        if(bytes.length > 2) {
            int len = bytes[2];
            if(len > 0 && bytes.length >= 4) {
                // The copy runs from index 4 up to, but not including, index 3 plus the declared
                // length, cut off at the frame end; index 3 is skipped. Example: a declared length
                // of 10 in a 20-byte frame copies indices 4 to 12, which is nine bytes.
                byte[] mybyte = Arrays.copyOfRange(bytes, 4, Math.min(3 + len, bytes.length));
                servicePresenter.reportMatrixDataSync(mybyte);
            }
        }
    }
}
