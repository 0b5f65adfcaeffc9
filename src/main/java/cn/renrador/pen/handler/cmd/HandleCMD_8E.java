/*
 * Parses the 0x8E device-state reply, copies its fields onto the presenter's connected device and
 * reports the X and Y values as width and height. For three device types it then sends command
 * 0x90, whose reply HandleCMD_90 parses. For those types, the offset data follows this frame.
 */
package cn.renrador.pen.handler.cmd;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.handler.RobotHandler;
import cn.renrador.pen.service.RobotServiceContract;

/**
 * Des: 8E. 获取设备状态命令响应
 */
public  class  HandleCMD_8E extends RobotHandler<byte[]> {

    public HandleCMD_8E(RobotServiceContract.ServicePresenter presenter) {
        super(presenter);
    }
    @Override
    public void handle(byte[] bytes) {

        if(bytes[1]==(byte)0x8E){
            handleDeviceState(bytes);
        }else{
            nextHandler.handle(bytes);
        }

    }

    public  void handleDeviceState(byte[] bytes){
        // The highest index read is 10, so a frame needs eleven bytes; shorter frames are dropped
        // without any report.
        if(bytes.length < 11) return;

        servicePresenter.getConnectedDevice().setOfflineRatio(bytesHelper.bytesToInteger(bytes[3]));
        servicePresenter.getConnectedDevice().setOriginalY(bytesHelper.bytesToInteger(bytes[5], bytes[4]));
        servicePresenter.getConnectedDevice().setOriginalX(bytesHelper.bytesToInteger(bytes[7], bytes[6]));
        servicePresenter.getConnectedDevice().setLpi(bytesHelper.bytesToInteger(bytes[9], bytes[8]));
        servicePresenter.getConnectedDevice().setPageDigit(bytesHelper.bytesToInteger(bytes[10]));
        // Width is the original X value (bytes 7 and 6) and height is the original Y value (bytes
        // 5 and 4). Both are decoded again here rather than read back from the device object.
        servicePresenter.reportWidthAndHeight(bytesHelper.bytesToInteger(bytes[7], bytes[6]),
                bytesHelper.bytesToInteger(bytes[5], bytes[4]));
        // 这些设备再请求 0x90 命令
        if(servicePresenter.getConnectedDevice().getDeviceVersion() == DeviceType.X10_B.getValue()
                ||servicePresenter.getConnectedDevice().getDeviceVersion() == DeviceType.T8X.getValue()
                ||servicePresenter.getConnectedDevice().getDeviceVersion()==DeviceType.T8Pro.getValue()
        ){
            servicePresenter.execCommand((byte)0x90);
        }

    }




}
