/*
 * Declares ServicePresenter, the one interface the frame handlers use. execCommand sends a command
 * byte, with or without a payload, and returns a boolean; the report methods pass the pen's
 * decoded replies back up.
 */
package cn.renrador.pen.service;

import cn.renrador.pen.model.RobotDevice;
import cn.renrador.pen.model.matrix.HardwareOffset;
import cn.renrador.pen.model.matrix.MatrixBlockInfo;
import cn.renrador.pen.model.matrix.MatrixOfflineInfo;

/**
 * Contract between the pen's BLE link and the frame handlers: the handlers send commands and
 * report what the pen said through a ServicePresenter.
 */
public interface RobotServiceContract {

    interface ServicePresenter {
        boolean execCommand(byte cmd);

        boolean execCommand(byte cmd, byte[] data);

        RobotDevice getConnectedDevice();

        void reportKeyEvent(int code);

        void reportWidthAndHeight(int width, int height);

        void memorySizeCallBack(int size);

        void reportOffsetData(HardwareOffset offset);

        void reportMatrixOfflineInfo(MatrixOfflineInfo info);

        /**
         * Java bytes are signed, so any of these values above 127 reads as negative unless it is
         * masked with 0xff.
         */
        void reportMatrixCameraInfo(byte autoBrightness, byte gain, byte currentBrightness, byte frameDrop, byte zoom);

        void reportInvalidPointCount(int count, int percentage);

        void reportMatrixDataSyncStart(MatrixBlockInfo info);

        void reportMatrixDataSync(byte[] data);

        void reportMatrixDataSyncFinished(int num);

        void reportMatrixDataDelFinished(boolean result);

        void reportTestRemoteDataSpeed(int speed);

        void reportSetMatrixDecodeTypeRes(boolean result);

        /**
         * Hands back the raw reply bytes of a command, keyed by the command byte that produced
         * them.
         */
        void reportCommandExecutionResult(byte cmd, byte[] result);
    }
}
