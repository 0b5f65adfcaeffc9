/*
 * Starts an offline block sync from a 0xB7 frame. It decodes a block number, a one-byte data
 * length, a three-byte block length, a checksum and a packed timestamp into a MatrixBlockInfo. It
 * logs both the raw frame and the result, and reports the info only when the block length is
 * positive. The main method just prints two constants and takes no part in frame handling.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.model.matrix.MatrixBlockInfo;
import cn.renrador.pen.service.RobotServiceContract;
import cn.renrador.pen.utils.MyLog;
import cn.renrador.utils.StringUtil;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Des: B7. 离线数据接收开始
 */
public class HandleCMD_B7 extends RobotHandler<byte[]>{

    public HandleCMD_B7(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    public static void main(String[] args) {
        byte data[] = new byte[]{0x6A, (byte)0x90, 0x40,0x31,0x00};
        int t1 = 0x0F;
        int t2 = 0x0E;
        System.out.print("t1:" +t1 +", t2:" +t2);
    }
    @Override
    public void handle(byte[] bytes) {

        if(bytes[1]==(byte)0xB7){
            handleMatrixDataSyncStart(bytes);
        }else{
            nextHandler.handle(bytes);
        }

    }

    private void handleMatrixDataSyncStart( byte[] bytes){
        if(servicePresenter==null)  return;
        if(bytes.length > 2) {
            byte dataLen = bytes[2];
            // The seconds sit at index 19, so the frame needs 20 bytes and a declared length of at
            // least 17.
            if(dataLen>=17 && bytes.length > 19) {
                MyLog.v("HandleCMD_B7","data:"+StringUtil.byte2String(bytes) );
                MatrixBlockInfo matrixBlockInfo = new MatrixBlockInfo();
                matrixBlockInfo.setBlockNum(bytesHelper.bytesToInteger(bytes[6], bytes[5], bytes[4], bytes[3]));
                matrixBlockInfo.setDataLen(bytes[7]);
                matrixBlockInfo.setBlockLen(bytesHelper.bytesToInteger(bytes[10], bytes[9], bytes[8]));
                matrixBlockInfo.setChecksum(bytesHelper.bytesToInteger(bytes[14], bytes[13], bytes[12], bytes[11]));
                // The date is packed into bytes 15 and 16. The year offset is the top seven bits
                // of byte 16. The month joins the low bit of byte 16, as bit 3, with the top three
                // bits of byte 15. The day is the low five bits of byte 15. Example: byte 16 =
                // 0x31 and byte 15 = 0x8F give year 24, month (1<<3)|4 = 12 and day 15.
                int year = (bytes[16] & 0xFE) >> 1;
                int month = ((bytes[16] & 0x01) << 3) | ((bytes[15] & 0xE0) >> 5);
                int day = bytes[15] & 0x1F;
                int hour = bytesHelper.bytesToInteger(bytes[17]);
                int min = bytesHelper.bytesToInteger(bytes[18]);
                int sec = bytesHelper.bytesToInteger(bytes[19]);
                // The year is offset by 2000 and the month made zero-based, as GregorianCalendar
                // expects.
                GregorianCalendar greg = new GregorianCalendar(year+2000, month -1, day, hour,min, sec);
                greg.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = greg.getTime();
                matrixBlockInfo.setDate(date);
                MyLog.v("HandleCMD_B7","info:"+matrixBlockInfo.toString() );


                // A block length of zero or less means no start report is sent.
                if(matrixBlockInfo.getBlockLen()>0) {
                    servicePresenter.reportMatrixDataSyncStart(matrixBlockInfo);
                }
            }
        }

    }

}
