/*
 * Measures transfer speed from 0xC6 frames using static counters that HandleCMD_C5 arms through
 * start and clears through stop. Each accepted frame adds to a byte total and advances the end
 * time. The rate in bytes per second is then reported after every frame.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;
import cn.renrador.utils.SystemUtil;

/**
 * Des: C6. 传输测速数据，计算并上报传输速度
 */
public class HandleCMD_C6 extends RobotHandler<byte[]>{

    private  static long startTime = 0;
    private  static long endTime = 0;
    private  static int packSize = 0;
    private static boolean isStart = false;
    /**
     * Set by start so that the first frame measured afterwards resets both timestamps to the
     * current time.
     */
    private static boolean waitStart = false;

    public static void start(){
        isStart = true;
        waitStart = true;
        packSize  = 0;
    }

    public static void stop(){
        isStart = false;
        waitStart = false;
    }

    public HandleCMD_C6(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0xC6){
            handlerData(bytes);
        }else{
            if(nextHandler != null) {
                nextHandler.handle(bytes);
            }
        }
    }

    public  void handlerData(byte[]  bytes){
        if(bytes.length < 4) return;
        if(bytes[3] == 0x00 || bytes[3] == 0x01) {
            if(!isStart) return;
            if(waitStart) {
                waitStart = false;
                endTime = startTime = System.currentTimeMillis();
            }
            if(bytes[3] == 0x00){
                // A type 0 frame counts its whole length. The end time is pushed one millisecond
                // past the start, so even the first frame yields a rate.
                packSize += bytes.length;
                endTime = System.currentTimeMillis();
                if(endTime == startTime){
                    endTime += 1;
                }
            }else{
                if(bytes[2] >= 0x09 && bytes.length > 11) {
                    // A type 1 frame carries a time offset in bytes 4–7 and a packet size in bytes
                    // 8–11. These are added to the totals in place of local timing.
                    int timeOff = SystemUtil.bytesToInteger(bytes[7], bytes[6], bytes[5], bytes[4]);
                    int curPackSize = SystemUtil.bytesToInteger(bytes[11], bytes[10], bytes[9], bytes[8]);
                    packSize += curPackSize;
                    endTime += timeOff;
                }
            }

            if(endTime == startTime) return;
            // Example: 2000 bytes over 500 ms gives 2000 / 500 × 1000 = 4000.
            int testSpeed = (int)(packSize * 1.0 / (endTime - startTime) * 1000);
            servicePresenter.reportTestRemoteDataSpeed(testSpeed);
        }

    }
}
