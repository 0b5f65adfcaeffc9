/*
 * Background thread that fills a buffer with random bytes and passes it to the presenter's
 * execCommand, pausing between sends until stopSend is called. The buffer size is read once when
 * run starts, while the pause length is read on every loop.
 */
package cn.renrador.pen.handler;

import cn.renrador.pen.service.RobotServiceContract;

import java.util.Random;

public class SendTestDataTask extends Thread{
    private int mSleep = 10;
    private int mDataSize = 16;
    private volatile boolean isRunning = true;

    protected RobotServiceContract.ServicePresenter servicePresenter;

    public SendTestDataTask(RobotServiceContract.ServicePresenter servicePresenter){
        this.servicePresenter = servicePresenter;
    }

    public void setSleep(int mSleep) {
        this.mSleep = mSleep;
    }

    public void setDataSize(int customDataSize) {
        this.mDataSize = customDataSize;
    }

    public void stopSend(){
        isRunning = false;
    }

    @Override
    public void run() {

        // Byte 0 stays 0x00 and the random data follows, so a size of 16 gives 17 bytes; the same
        // array is refilled on each round.
        byte[] data = new byte[mDataSize+1];
        data[0] = 0x00;
        Random random = new Random();
        while(isRunning) {
            for(int i = 0;i<mDataSize;i++){
                // nextInt(255) yields 0 to 254, so the value 0xFF never appears in the data.
                data[i+1] = (byte)(random.nextInt(255));
            }

            // test data command
            servicePresenter.execCommand((byte) -58, data);

            try {
                Thread.sleep(mSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
