/*
 * Builds a MatrixOfflineInfo from the 0x93 reply and hands it to the presenter. The info holds a
 * block count, a data length, a first block number and a one-byte usage value. The three four-byte
 * fields come from indices 3–6, 7–10 and 11–14, each passed to bytesHelper from the highest index
 * down. Index 15 supplies the usage byte.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.model.matrix.MatrixOfflineInfo;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 93. 获取离线点阵图片信息响应
 */
public class HandleCMD_93 extends RobotHandler<byte[]>{
    public HandleCMD_93(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }
    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0x93){
            handleMatrixOfflineInfo(bytes);
        }else{
            nextHandler.handle(bytes);
        }

    }

    private  void handleMatrixOfflineInfo( byte[] bytes){
        if(servicePresenter==null) return;
        if(bytes.length > 2) {
            byte dataLen = bytes[2];
            // The declared length must be at least 9, and the frame needs at least 16 bytes so
            // that index 15 exists. If either check fails, nothing is reported.
            if(dataLen >= 9 && bytes.length > 15) {
                MatrixOfflineInfo matrixOfflineInfo = new MatrixOfflineInfo();
                matrixOfflineInfo.setBlockCount(bytesHelper.bytesToInteger(bytes[6], bytes[5], bytes[4], bytes[3]));
                matrixOfflineInfo.setDataLen(bytesHelper.bytesToInteger(bytes[10], bytes[9], bytes[8], bytes[7]));
                matrixOfflineInfo.setFirstBlockNum(bytesHelper.bytesToInteger(bytes[14], bytes[13], bytes[12], bytes[11]));
                matrixOfflineInfo.setDataUse(bytesHelper.bytesToInteger(bytes[15]));
                servicePresenter.reportMatrixOfflineInfo(matrixOfflineInfo);
            }
        }

    }

}
