/*
 * Starts or stops a transfer speed test when a 0xC5 frame arrives, driven by byte 3. A value of 1
 * arms the speed counter in HandleCMD_C6. A value of 2 also starts a sending task, and 0 or any
 * other value stops both.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.handler.SendTestDataTask;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: C5. 传输测速的开始/停止响应
 */
public class HandleCMD_C5 extends RobotHandler<byte[]>{
    /**
     * Static, so a later stop frame can reach the task an earlier start frame created. It is null
     * until a task is created and again after stopSend.
     */
    private  static SendTestDataTask sendTestDataTask = null;
    public HandleCMD_C5(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==(byte)0xC5){
            handlerData(bytes);
        }else{
            if(nextHandler != null) {
                nextHandler.handle(bytes);
            }
        }
    }

    private void handlerData(byte[]  bytes ){
        if(bytes.length < 4) return;
        switch (bytes[3]){
            case 0x01:
                //C6就发现开始测试了
                HandleCMD_C6.start();
                break;
            case 0x02:
                HandleCMD_C6.start();
                if(sendTestDataTask == null){
                    sendTestDataTask = new SendTestDataTask(servicePresenter);
                }
                sendTestDataTask.start();
                break;
            case 0x00:
            default:
                HandleCMD_C6.stop();
                if(sendTestDataTask != null){
                    sendTestDataTask.stopSend();
                    sendTestDataTask = null;
                }
                break;
        }
    }
}
