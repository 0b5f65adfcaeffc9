/*
 * Generic result handler bound to one command byte given at construction, so several instances can
 * sit in the chain, each catching its own command. It reports the single status byte at index 3.
 * For 0xBD and 0xBC, it reports every byte after index 2 instead.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 通用命令执行结果响应
 */
public class HandleCMD_Result extends RobotHandler<byte[]>{

    private byte cmd;

    public HandleCMD_Result(byte cmd,RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
        this.cmd = cmd;
    }

    @Override
    public void handle(byte[] bytes) {
        if(bytes[1]==cmd){
            if(bytes.length < 3 || bytes[2] < 1) {
                return;
            }

            // 0xBD、0xBC 返回完整数据，其他命令只返回一个字节
            if(cmd!=(byte)0xBD&&cmd!=(byte)0xBC) {
                if(bytes.length < 4) {
                    return;
                }
                byte ret[] = {bytes[3]};
                servicePresenter.reportCommandExecutionResult(cmd, ret);
            }else{
                // Example: a 10-byte frame copies indices 3 to 9, which is seven bytes.
                byte dt[] = new byte[bytes.length-3];
                System.arraycopy(bytes,3,dt,0,bytes.length-3);
                servicePresenter.reportCommandExecutionResult(cmd, dt);
            }

        }else{
            if(nextHandler!=null){
            nextHandler.handle(bytes);
              }
        }
    }
}
