/*
 * Wraps a native Bezier stroke-smoothing engine through JNI. The library loads when the class
 * initializes, and each instance gets a native handle in self_ptr during field initialization.
 * Every public method forwards its arguments, plus that handle, to a private native method. A
 * handle of 0 means there is no engine, so after destroy the setters do nothing and the array
 * transforms return null. Settings are pushed one at a time or in bulk from an RbtBezierSetting.
 * Point data is relayed to an optional BezierPointCallback through the private on... methods.
 */
package cn.renrador.views.adapter;

import cn.renrador.model.RbtBezierSetting;

public class RbtBezierAdapter {
    static {
        // This runs before getBezier is first used. If the library cannot be loaded, class
        // initialization fails and no instance can be built.
        System.loadLibrary("RbtBezierAdapter");
    }

    /**
     * This runs before either constructor body, so both constructors start with whatever handle
     * getBezier returns. Everywhere else, 0 is treated as no engine.
     */
    private long self_ptr = getBezier();
    /**
     * Values meant for setBezierMode(int).
     */
    public static int BEZIER_MODE_DEFAULT = 0;
    public static int BEZIER_MODE_FLY_FILTER = 1;
    public static int BEZIER_MODE_DOUBLE_OPT = 2;

    /**
     * Holds the last setting passed in, even when it is null or the handle is 0. Changes made to
     * that object later are not sent to the engine.
     */
    private RbtBezierSetting mBezierSetting;

    public RbtBezierSetting getBezierSetting() {
        return mBezierSetting;
    }

    public void setBezierSetting(RbtBezierSetting setting) {
        mBezierSetting = setting;
        // A null setting clears the stored reference but leaves the native values as they were.
        if (setting == null) {
            return;
        }
        // Without a live handle the setting is stored but never applied. Nothing here re-sends it
        // later.
        if (self_ptr == 0) {
            return;
        }
        // Only non-null fields are sent, so a partial setting changes just those values and the
        // engine keeps the rest. Start and end extend can be set only on this path, since no
        // public setter exists for them. Filter end, filter broken, mode and down/up status are
        // not covered here.
        if (setting.isSpline != null) {
            setIsSpline(self_ptr, setting.isSplineValue());
        }
        if (setting.penWidth != null) {
            setPenWidth(self_ptr, setting.penWidthValue());
        }
        if (setting.pointDelay != null) {
            setPointDelay(self_ptr, setting.pointDelayValue());
        }
        if (setting.pointDamping != null) {
            setPointDamping(self_ptr, setting.pointDampingValue());
        }
        if (setting.baseWidth != null) {
            setBaseWidth(self_ptr, setting.baseWidthValue());
        }
        if (setting.endWidth != null) {
            setEndWidth(self_ptr, setting.endWidthValue());
        }
        if (setting.widthDecrease != null) {
            setWidthDecrease(self_ptr, setting.widthDecreaseValue());
        }
        if (setting.pointRate != null) {
            setPointRate(self_ptr, setting.pointRateValue());
        }
        if (setting.speedLimit != null) {
            setPointSpeedLimit(self_ptr, setting.speedLimitValue());
        }
        if (setting.startGain != null) {
            setStartGain(self_ptr, setting.startGainValue());
        }
        if (setting.startBase != null) {
            setStartBase(self_ptr, setting.startBaseValue());
        }
        if (setting.isFilterStart != null) {
            setIsFilterStart(self_ptr, setting.isFilterStartValue());
        }
        if (setting.isFilterFly != null) {
            setIsFilterFly(self_ptr, setting.isFilterFlyValue());
        }
        if (setting.pointSpeedLow != null) {
            setPointSpeedLow(self_ptr, setting.pointSpeedLowValue());
        }

        if (setting.startExtend != null) {
            setStartExtend(self_ptr, setting.startExtendValue());
        }
        if (setting.endExtend != null) {
            setEndExtend(self_ptr, setting.endExtendValue());
        }
        if (setting.filterGap != null) {
            setPointFilterGap(self_ptr, setting.filterGapValue());
        }
        if (setting.originPointFillGap != null) {
            setOriginPointFillGap(self_ptr, setting.originPointFillGapValue());
        }
        if (setting.isSpeedMode != null) {
            setIsSpeedMode(self_ptr, setting.isSpeedModeValue());
        }
        if (setting.pointResolution != null) {
            setPointResolution(self_ptr, setting.pointResolutionValue());
        }
        if (setting.pointMaxPressure != null) {
            setPointMaxPressure(self_ptr, setting.pointMaxPressureValue());
        }
        if (setting.pointSimilarDensity != null) {
            setPointSimilarDensity(self_ptr, setting.pointSimilarDensityValue());
        }
    }

    /**
     * May be null; the on... methods then drop what they receive.
     */
    private BezierPointCallback mOutputCallback;

    public void setOutputCallback(BezierPointCallback callback) {
        mOutputCallback = callback;
    }

    /**
     * Output is not relayed until setOutputCallback supplies a receiver.
     */
    public RbtBezierAdapter() {
    }

    public RbtBezierAdapter(BezierPointCallback callback) {
        mOutputCallback = callback;
    }

    public void destroy() {
        if (self_ptr != 0) {
            destroyBezier(self_ptr);
        }
        // Zeroing the handle after freeing it means a second destroy, or any later call, skips the
        // native side instead of reusing the freed handle.
        self_ptr = 0;
    }

    /* bezier mode start */
    public void setBezierMode(int mode) {
        // The mode is passed through unchecked; the BEZIER_MODE constants are the values defined
        // for it.
        if (self_ptr != 0) {
            setBezierMode(self_ptr, mode);
        }
    }
    /* bezier mode end */

    /* openOriginPointCallback start */
    public void openOriginPointCallback(boolean open) {
        if (self_ptr != 0) {
            openOriginPointCallback(self_ptr, open);
        }
    }
    /* openOriginPointCallback end */

    /* openRepeatedPointCountCallback start */
    public void openRepeatedPointCountCallback(boolean open)
    {
        // Passes the flag straight through; counts come back through onRepeatedPointCount.
        if (self_ptr != 0) {
            openRepeatedPointCountCallback(self_ptr, open);
        }
    }
    /* openRepeatedPointCountCallback end */

    /* StartPoint filter start */
    public void setStartGain(double gain) {
        if (self_ptr != 0) {
            setStartGain(self_ptr, gain);
        }
    }

    public void setStartBase(double base) {
        if (self_ptr != 0) {
            setStartBase(self_ptr, base);
        }
    }

    public void setIsFilterStart(boolean flag) {
        if (self_ptr != 0) {
            setIsFilterStart(self_ptr, flag);
        }
    }

    public void setIsFilterEnd(boolean flag) {
        if (self_ptr != 0) {
            setIsFilterEnd(self_ptr, flag);
        }
    }

    public void setIsFilterFly(boolean flag) {
        if (self_ptr != 0) {
            setIsFilterFly(self_ptr, flag);
        }
    }

    public void setIsFilterBroken(boolean flag)
    {
        if (self_ptr != 0) {
            setIsFilterBroken(self_ptr, flag);
        }
    }

    public void setPointSpeedLow(double low) {
        if (self_ptr != 0) {
            setPointSpeedLow(self_ptr, low);
        }
    }

    public void setPointFilterGap(double value) {
        if (self_ptr != 0) {
            setPointFilterGap(self_ptr, value);
        }
    }

    /* StartPoint filter end */
    public void setOriginPointFillGap(double value) {
        if (self_ptr != 0) {
            setOriginPointFillGap(self_ptr, value);
        }
    }
    public void setIsSpeedMode(boolean flag) {
        if (self_ptr != 0) {
            setIsSpeedMode(self_ptr, flag);
        }
    }
    /* Charact point start */

    public void inPoint(double x, double y, double press, int inking) {
        // Returns nothing, and a destroyed adapter ignores the sample silently.
        if (self_ptr != 0) {
            inPoint(self_ptr, x, y, press, inking);
        }
    }

    public void inOriginPoint(double x, double y, double press, int inking, int angle, int time) {
        // Takes angle and time along with the sample. ScenePointAdaptor passes angle 0 and its
        // diff argument as time.
        if (self_ptr != 0) {
            inOriginPoint(self_ptr, x, y, press, inking, angle, time);
        }
    }

    public void outAllPoints() {
        if (self_ptr != 0) {
            outAllPoints(self_ptr);
        }
    }

    /**
     * Returns null instead of an array once the handle is 0, so callers must check the result.
     * ScenePointAdaptor always passes split 3.
     */
    public double[] toSpline(double[] line, int split) {
        if (self_ptr != 0) {
            return toSpline(self_ptr, line, split);
        }
        return null;
    }

    /**
     * The same null-after-destroy rule from toSpline applies here and to toPoints and
     * toTrailsPath.
     */
    public double[] toPath(double[] pointsArray) {
        if (self_ptr != 0) {
            return toPath(self_ptr, pointsArray);
        }
        return null;
    }

    public double[] toPoints(double[] pointsArray, double diff) {
        if (self_ptr != 0) {
            return toPoints(self_ptr, pointsArray, diff);
        }
        return null;
    }

    public double[] toTrailsPath(double[] pointsArray) {
        if (self_ptr != 0) {
            return toTrailsPath(self_ptr, pointsArray);
        }
        return null;
    }

    /* Charact point end */

    /* base setting start */
    public void setIsSpline(boolean open) {
        if (self_ptr != 0) {
            setIsSpline(self_ptr, open);
        }
    }

    /**
     * Rate is an int, unlike most tuning values here, which are doubles; this matches the native
     * signature.
     */
    public void setPointRate(int rate) {
        if (self_ptr != 0) {
            setPointRate(self_ptr, rate);
        }
    }

    public void setPointSpeedLimit(double limit) {
        if (self_ptr != 0) {
            setPointSpeedLimit(self_ptr, limit);
        }
    }

    public void setPenWidth(double width) {
        if (self_ptr != 0) {
            setPenWidth(self_ptr, width);
        }
    }
    public void setPointDelay(double delay) {
        if (self_ptr != 0) {
            setPointDelay(self_ptr, delay);
        }
    }

    public void setPointDamping(double damping) {
        if (self_ptr != 0) {
            setPointDamping(self_ptr, damping);
        }
    }

    public void setBaseWidth(double width) {
        if (self_ptr != 0) {
            setBaseWidth(self_ptr, width);
        }
    }

    public void setEndWidth(double width) {
        if (self_ptr != 0) {
            setEndWidth(self_ptr, width);
        }
    }

    public void setWidthDecrease(double decrease) {
        if (self_ptr != 0) {
            setWidthDecrease(self_ptr, decrease);
        }
    }
    public void setOpenDownUpStatus(boolean value) {
        if (self_ptr != 0) {
            setOpenDownUpStatus(self_ptr, value);
        }
    }

    public void setPointResolution(double value) {
        if (self_ptr != 0) {
            setPointResolution(self_ptr, value);
        }
    }

    /**
     * ScenePointAdaptor sets 1023 here right after construction.
     */
    public void setPointMaxPressure(int value) {
        if (self_ptr != 0) {
            setPointMaxPressure(self_ptr, value);
        }
    }

    public void setPointSimilarDensity(double value) {
        if (self_ptr != 0) {
            setPointSimilarDensity(self_ptr, value);
        }
    }
    /* base setting end */

    private native long getBezier();

    /**
     * Called only from destroy, and only with a nonzero handle.
     */
    private native void destroyBezier(long ptr);

    /**
     * Each native method takes the handle as its first argument; the public wrappers pass it only
     * when it is nonzero.
     */
    private native void setBezierMode(long ptr, int mode);

    private native void setStartExtend(long ptr, double extend);

    private native void setEndExtend(long ptr, double extend);

    private native void setBaseWidth(long ptr, double width);

    private native void setEndWidth(long ptr, double width);

    private native void setWidthDecrease(long ptr, double decrease);

    private native void setIsSpline(long ptr, boolean open);

    private native void setPointRate(long ptr, int rate);

    private native void setPointSpeedLimit(long ptr, double limit);

    private native void setPenWidth(long ptr, double width);

    private native void setStartGain(long ptr, double gain);

    private native void setStartBase(long ptr, double base);

    private native void setIsFilterStart(long ptr, boolean flag);
    private native void setIsFilterEnd(long ptr, boolean flag);

    private native void setIsFilterFly(long ptr, boolean flag);

    private native void setIsFilterBroken(long ptr, boolean flag);

    private native void setPointSpeedLow(long ptr, double low);

    private native void setPointFilterGap(long ptr, double value);

    private native void setOriginPointFillGap(long ptr, double value);

    private native void setIsSpeedMode(long ptr, boolean flag);

    private native double[] toSpline(long ptr, double[] commands, int split);

    private native double[] toPath(long ptr, double[] pointsArray);

    private native double[] toPoints(long ptr, double[] pointsArray, double diff);
    private native double[] toTrailsPath(long ptr, double[] pointsArray);

    private native void setPointDelay(long ptr, double delay);
    private native void setPointDamping(long ptr, double damping);
    private native void inPoint(long ptr, double x, double y, double press, int inking);
    private native void inOriginPoint(long ptr, double x, double y, double press, int inking, int angle, int time);
    private native void outAllPoints(long ptr);
    private native void openOriginPointCallback(long ptr, boolean open);
    private native void openRepeatedPointCountCallback(long ptr, boolean open);
    private native void setOpenDownUpStatus(long ptr, boolean value);
    private native void setPointResolution(long ptr, double value);
    private native void setPointMaxPressure(long ptr, int value);
    private native void setPointSimilarDensity(long ptr, double value);
    /**
     * @param x       x坐标
     * @param y       y坐标
     * @param w       笔画宽度
     * @param s       速度
     * @param inking  点状态
     */
    private int onPointCallBack(double x, double y, double w, double s, int inking) {
        // The callback is optional, and the return value is 0 whether or not one ran.
        if (mOutputCallback != null) {
            mOutputCallback.onOutputPoint(x, y, w, s, inking);
        }
        return 0;
    }

    private int onOriginPointCallback(double x, double y, double press, int state, int angle, int time)
    {
        // Forwards raw points unchanged, including angle and time, when a callback is set.
        if(mOutputCallback!=null)
        {
            mOutputCallback.onOutputOriginPoint(x, y, press, state, angle, time);
        }
        return 0;
    }

    private void onRepeatedPointCount(int count)
    {
        // Unlike the two point relays, this has no return value.
        if(mOutputCallback!=null)
        {
            mOutputCallback.onRepeatedPointCount(count);
        }
    }
}
