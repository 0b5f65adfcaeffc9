/*
 * Turns pen samples into Android MotionEvents by running them through an RbtBezierAdapter and
 * mapping each smoothed point it relays to a touch action. Most setters forward straight to the
 * adapter. The inner OnBezierPointCallback chooses the action from the point width and mDownTimer.
 * handlerOutputPoint builds the event, clamps negative coordinates to 0 and uses the device type
 * as the event source. It then hands the event to the OnOutputCallback.
 */
package cn.renrador.views.adapter;

import android.view.MotionEvent;

import cn.renrador.model.DevicePoint;
import cn.renrador.model.RbtBezierSetting;
import cn.renrador.model.symbol.DeviceType;

public class ScenePointAdaptor {

    public static final String TAG = ScenePointAdaptor.class.getSimpleName();

    public interface OnOutputCallback {
        void onOutputPoint(MotionEvent event, float w, float s);
    }
    private OnOutputCallback mOutputCallback;

    private RbtBezierAdapter mBezier;
    private DevicePoint mDevicePoint;
    /**
     * 0 means no stroke is in progress. Otherwise it holds the time of the ACTION_DOWN that opened
     * the current stroke, reused as the down time of each later event in that stroke.
     */
    private long mDownTimer = 0; //控制时间记录

    public ScenePointAdaptor(OnOutputCallback callback) {
        mOutputCallback = callback;
        mDevicePoint = new DevicePoint();
        mBezier = new RbtBezierAdapter();
        // Applied before any setting, so a later setting with pointMaxPressure replaces it.
        mBezier.setPointMaxPressure(1023);
        mBezier.setOutputCallback(new OnBezierPointCallback());
    }

    public void setBezierSetting(RbtBezierSetting bezierSetting) {
        mBezier.setBezierSetting(bezierSetting);
    }

    public void setDeviceType(DeviceType deviceType) {
        mDevicePoint.setDeviceType(deviceType);
    }

    public void setIsHorizontal(boolean isHorizontal) {
        mDevicePoint.setIsHorizontal(isHorizontal);
    }

    public void setIsPressure(boolean isPressure) {
    }

    public void setPenWidth(float width) {
        mBezier.setPenWidth(width);
    }

    public void setPointSpeedLimit(float speedLimit) {
        mBezier.setPointSpeedLimit(speedLimit);
    }

    public void setPointDelay(float delay) {
        mBezier.setPointDelay(delay);
    }

    public void setPointDamping(float damping) {
        mBezier.setPointDamping(damping);
    }

    public void setBaseWidth(float baseWidth) {
        mBezier.setBaseWidth(baseWidth);
    }

    public void setEndWidth(float endWidth) {
        mBezier.setEndWidth(endWidth);
    }

    public void setWidthDecrease(float widthDecrease) {
        mBezier.setWidthDecrease(widthDecrease);
    }

    public void setPointRate(int pointRate) {
        mBezier.setPointRate(pointRate);
    }

    public void setStartBase(float base) {
        mBezier.setStartBase(base);
    }

    public void setIsFilterStart(boolean flag) {
        mBezier.setIsFilterStart(flag);
    }

    public void setIsFilterFly(boolean flag) {
        mBezier.setIsFilterFly(flag);
    }

    public void setPointSpeedLow(float speedLow) {
        mBezier.setPointSpeedLow(speedLow);
    }

    public void setPointFilterGap(float gap) {
        mBezier.setPointFilterGap(gap);
    }

    public void setStartGain(float base) {
        mBezier.setStartGain(base);
    }

    public void setOriginPointFillGap(double value) {
        mBezier.setOriginPointFillGap(value);
    }

    public void setIsSpeedMode(boolean flag) {
        mBezier.setIsSpeedMode(flag);
    }

    public double[] toSpline(double[] commands) {
        // Fixes split at 3; callers cannot choose another value.
        return mBezier.toSpline(commands, 3);
    }

    public double[] toPath(double[] pointsArray) {
        return mBezier.toPath(pointsArray);
    }

    public double[] toPoints(double[] pathsArray, double diff) {
        return mBezier.toPoints(pathsArray, diff);
    }

    public void in(float x, float y, int press, byte status) {
        // Without an output callback, the sample never reaches the engine.
        if (mOutputCallback == null) {
            return;
        }
        mBezier.inPoint(x, y, press, status);
    }

    public void in(float x, float y, int press, byte status, int diff) {
        // Angle is always 0 and diff becomes the time argument. Unlike the other overload, this
        // one does not check for a callback.
        mBezier.inOriginPoint(x, y, press, status, 0, diff);
    }

    public void destroy() {
        mBezier.destroy();
    }

    private void drawLineEnd(float posX, float posY, float w, int action) {
        handlerOutputPoint(posX, posY, w, 0, action, mDownTimer);
        // Resetting closes the stroke, so the next positive-width point opens a new ACTION_DOWN.
        mDownTimer = 0;
    }

    private void handlerOutputPoint(float posX, float posY, float w, float s, int action, long downTime) {
        //超出移动区域重置到最小值
        if (posX < 0) {
            posX = 0;
        }
        if (posY < 0) {
            posY = 0;
        }
        // Both times come from System.currentTimeMillis; the final 0 is the meta state.
        MotionEvent mEvent = MotionEvent.obtain(
                downTime,
                System.currentTimeMillis(),
                action,
                posX,
                posY,
                0
        );
        mEvent.setSource(mDevicePoint.getDeviceType().getValue());
        mOutputCallback.onOutputPoint(mEvent, w, s);
    }

    private class OnBezierPointCallback implements BezierPointCallback {
        @Override
        public void onOutputPoint(double x, double y, double w, double s, int state) {
            // !(w > 0) catches NaN as well as zero or negative widths. Example: widths 2.5, 2.0, 0
            // give ACTION_DOWN (mDownTimer set to now), then ACTION_MOVE, then ACTION_UP, or
            // ACTION_CANCEL if the state counts as leave. A zero width with no stroke open gives
            // ACTION_HOVER_MOVE with a fresh down time.
            if (!(w > 0)) {
                if (mDownTimer > 0) {
                    drawLineEnd((float) x, (float) y, (float) w, DevicePoint.isLeave((byte) state) ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP);
                } else {
                    handlerOutputPoint((float) x, (float) y, 0, 0, DevicePoint.isLeave((byte) state) ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_HOVER_MOVE, System.currentTimeMillis());
                }
            } else {
                if (mDownTimer > 0) {
                    handlerOutputPoint((float) x, (float) y, (float) w, (float) s, MotionEvent.ACTION_MOVE, mDownTimer);
                } else {
                    mDownTimer = System.currentTimeMillis();
                    handlerOutputPoint((float) x, (float) y, (float) w, (float) s, MotionEvent.ACTION_DOWN, mDownTimer);
                }
            }
        }

        @Override
        public void onOutputOriginPoint(double x, double y, double press, int state, int angle, int time) {

        }

        @Override
        public void onRepeatedPointCount(int count) {

        }
    }
}
