/*
 * Lists every event a UI client can receive from the pen service: connection state, live and
 * offline points, offline sync progress and results, firmware and module updates, pressure checks
 * and replies to device settings. The interface has no default methods, so an implementor must
 * provide all of them. RenraDorServiceCallback calls onStateChanged, onRobotKeyEvent and
 * onPenServiceError directly on its handler, and passes each optimal point on to
 * RunnableMessage.obtainPoint together with the callback.
 */
package cn.renrador.pen.callback;

import cn.renrador.model.entity.note.BlockEntity;
import cn.renrador.pen.model.DeviceHardwareState;

import java.util.List;

/**
 * Events of the pen service, delivered on the main thread.
 */
public interface OnUiCallback {
    /**
     * RenraDorServiceCallback passes on the state and address exactly as
     * IRemoteRobotServiceCallback.onStateChanged received them.
     */
    void onStateChanged(int state, String address);

    void onOffLineNoteHeadReceived(String data);

    void onSyncProgress(String noteId, int current, int total);

    void onOffLineNoteSyncFinished(String noteId, byte[] data);

    void onLargeOffLineNoteSyncFinished(String noteId, String path);

    /**
     * RenraDorServiceCallback calls this with the fixed text "pen service died" when the service's
     * binder dies.
     */
    void onPenServiceError(String error);

    void onPenPositionChanged(int deviceType, int row, int column, int state, byte toolkit);

    void onPenPointPositionChanged(int deviceType, float row, float column, int state, byte toolkit, long timeStamp);

    /**
     * Takes the same parameters as IRemoteRobotServiceCallback.onRemoteOptimalPoint;
     * RenraDorServiceCallback passes them to RunnableMessage.obtainPoint instead of calling this
     * itself.
     */
    void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long noteid_pageno, String data);

    void onWritingDistanceChange(float v);

    void onPenPointPaperType(int deviceType, int pointWidth, int row, int column, byte toolkit, long state, int time, int type, int latticeType, String data);

    void onMatrixCustomPoint(int deviceType, double x, double y, int pressure, int state, int angle, int timeStamp, int latticeType, String data);

    void onOptimalMatrixCustomPoint(int deviceType, double x, double y, double width, double speed, int state, int angle, int timeStamp, int latticeType, String data);

    void onD7ReadPoint(int x, int y, byte state);

    /**
     * RenraDorServiceCallback passes the key code on unchanged from the service's onRobotKeyEvent.
     */
    void onRobotKeyEvent(int code);

    void onPageInfo(int code, int version);

    void onWidthAndHeight(int width, int height);

    void onPageNumberAndCategory(long pageNumber, int categoryNum);

    void onPageNumberOnly(long no);

    void onPaperAngle(int angle);

    void onRenraDorState(int state);

    void onMatrixOfflineInfo(int totalOfflineNoteId, int num, int blockNum, int category);

    void onMatrixDataSyncStart(int totalOfflineNoteId);

    /**
     * Each BlockEntity in entityList holds the strokes of one page under one block id.
     */
    void onMatrixDataSyncFinished(int num, List<BlockEntity> entityList, boolean isLast);

    void onMatrixDataSyncFailed(int num);

    void onMatrixDataDelFinished(int num);

    void onSetMatrixDecodeType(boolean result);

    void onGetMatrixCameraInfo(int autoBrightness, int gain, int currentBrightness, int frameDrop, int zoom);

    /**
     * Receives a DeviceHardwareState object, whose fields are not shown here.
     */
    void onGetDeviceHardwareState(DeviceHardwareState deviceHardwareState);

    void onTestRemoteDataSpeed(int total);

    void onReceiveCommand(byte direction, byte[] data);

    void onReportPointAnalyse(long total, long totalValid, long totalInvalid);

    void onReportInvalidPointCount(int count, int percentage);

    void onUpdateFirmwareFinished();

    void onUpdateOneFirmwareFinished(String s);

    void onUpdateFirmwareFailed(int code, String address);

    void onUpdateFirmwareProgress(int byteOffset, int totalByteCount, String address);

    void onSupportPenPressureCheck(boolean result);

    void onCheckPressureing();

    void onCheckPressurePen();

    void onCheckPressureFinish(int value);

    void onUpdateModuleFinished();

    void onUpdateBattery(int pencent);

    void onCheckModuleUpdate();

    void onCheckModuleUpdateFinish(byte[] data);

    void setSyncPassWordWithOldPassWord(String newPassWord, String oldPassWord);

    void onSetSyncPassWordWithOldPasswordCallback(int resultCode);

    void opneReportedData();

    void closeReportedData();

    void cleanDeviceDataWithType(int type);

    void startSyncNoteWithPassWord(String password);

    void opneReportedDataCallBack(int errCode);

    void closeReportedDataCallBack(int errCode);

    void cleanDeviceDataWithTypeCallBack(int errCode);

    void startSyncNoteWithPassWordCallBack(int errCode);

    void reportProtectInfo(String info);

    void requetSleepTimeCallBack(int time);

    void requetMemorySizeCallBack(int errCode);
}
