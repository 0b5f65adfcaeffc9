/*
 * Reports the outcome of an offline-data delete from a 0xBA frame that has more than three bytes
 * and a positive declared length.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: BA. 删除离线笔记响应
 */
public class HandleCMD_BA extends RobotHandler<byte[]>{
    public HandleCMD_BA(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0xBA){
            handleMatrixOfflineDel(bytes);
        }else{
            nextHandler.handle(bytes);
        }
    }

    private void handleMatrixOfflineDel( byte[] bytes){
        if(servicePresenter==null)  return;
        if(bytes.length > 3 && bytes[2] > 0) {
            // The presenter receives the negation of moreData. A status byte of 0 therefore
            // reports false, and any other value reports true.
            boolean moreData = true;
            if(bytes[3] != 0) {
                moreData = false;
            }
            servicePresenter.reportMatrixDataDelFinished(!moreData);
        }
    }
}
