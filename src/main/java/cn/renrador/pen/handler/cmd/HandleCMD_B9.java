/*
 * Ends an offline sync. A 0xB9 frame with a positive declared length and at least seven bytes
 * yields a count built from bytes 3–6, passed to bytesHelper from the highest index down. The
 * count is reported through reportMatrixDataSyncFinished, and shorter frames are ignored.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: B9. 离线数据接收结束响应
 */
public class HandleCMD_B9 extends RobotHandler<byte[]>{
    public HandleCMD_B9(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
    if(bytes[1]==(byte)0xB9){
        handleMatrixOfflineEnd(bytes);
    }else{
        nextHandler.handle(bytes);
    }
    }

    private void handleMatrixOfflineEnd( byte[] bytes){
        if(servicePresenter==null)  return;
        if(bytes.length > 2) {
            byte dataLen = bytes[2];
            if(dataLen > 0 && bytes.length > 6) {
                int sendNum = bytesHelper.bytesToInteger(bytes[6], bytes[5], bytes[4], bytes[3]);
                servicePresenter.reportMatrixDataSyncFinished(sendNum);
            }
        }
    }


}
