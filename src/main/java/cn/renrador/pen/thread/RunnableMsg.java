/*
 * Carries one pen sample from a worker thread to the main thread and hands it to an
 * IRbtDataCallback. Callers take an instance from one of three obtain methods, each filling its
 * own group of fields, then call sendToTarget. That posts the instance to the main looper, where
 * run dispatches it and recycles it into a shared linked pool of at most 50 instances guarded by
 * sPoolSync. A pooled instance is reused without clearing the fields the chosen obtain does not
 * set, so values from an earlier use can remain in other groups.
 */
package cn.renrador.pen.thread;

import android.os.Handler;
import android.os.Looper;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.IRbtDataCallback;
import cn.renrador.pen.model.Recycleable;

public class RunnableMsg implements Recycleable, Runnable {
    /**
     * Set while an instance sits in the pool and cleared when it is taken out, so recycle can tell
     * a pooled instance from one in use.
     */
    private static final int FLAG_IN_USE = 1;
    /**
     * Once the pool holds 50 instances, further recycled ones are not linked in and are left to
     * the garbage collector.
     */
    private static final int MAX_POOL_SIZE = 50;
    /**
     * Shared by all instances, so every dispatch runs on the main thread in the order of posting.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private static final Object sPoolSync = new Object();
    /**
     * Head of the free list; next links each pooled instance to the one below it.
     */
    private static RunnableMsg sPool;
    private static int sPoolSize = 0;

    private RunnableMsg next;

    private String data = "";

    private IRbtDataCallback rbtDataCallback;
    private int flags;

    private int outDeviceType;
    private float outX;
    private float outY;
    private float width;

    private float speed;

    /**
     * The value -1 marks a raw point; any other value makes run report an optimal point.
     */
    private int outStatus = -1;
    private int angle;
    private int timeStamp;
    private long pageNumber;
    private String dataAll;
    private int latticeType;

    private int deviceType;

    private int pointX;
    private int pointY;
    private int pointPresure;
    private byte pointState;

    private boolean isMatrixCustomPoint = false;

    private double outX1;
    private double outY1;
    private int pointX2;
    private int pointY2;
    private double pointX3;
    private double pointY3;

    //DM6
    private float pointX1;
    private float pointY1;
    private int DM6Pressure;
    private byte DM6State;
    private long page;

    //D7
    private long D7Page;
    private int D7Read;
    private byte D7State;
    private int D7Pressure;
    private byte D7ReadState;
    private int D7ReadPressure;

    RunnableMsg(int deviceType, float x, float y, float width, float speed, int status, int angle, int timeStamp, int latticeType, long pageIdx, String dataAll, IRbtDataCallback rbtDataCallback) {
        this.outDeviceType = deviceType;
        this.outX = x;
        this.outY = y;
        this.width = width;
        this.speed = speed;
        this.outStatus = status;
        this.rbtDataCallback = rbtDataCallback;
        this.angle = angle;
        this.timeStamp = timeStamp;
        this.latticeType = latticeType;
        this.pageNumber = pageIdx;
        this.dataAll = dataAll;
        isMatrixCustomPoint = false;
    }

    RunnableMsg(int deviceType, int x, int y, int presure, byte pointState, IRbtDataCallback rbtDataCallback) {
        this.deviceType = deviceType;
        pointX = x;
        pointY = y;
        pointPresure = presure;
        this.pointState = pointState;
        this.rbtDataCallback = rbtDataCallback;
        outStatus = -1;
        isMatrixCustomPoint = false;
    }

    //DM6
    RunnableMsg(int deviceType, float x, float y, int presure, byte pointState, long page, IRbtDataCallback rbtDataCallback) {
        this.deviceType = deviceType;
        pointX1 = x;
        pointY1 = y;
        DM6Pressure = presure;
        this.DM6State = pointState;
        this.page = page;
        this.rbtDataCallback = rbtDataCallback;
        outStatus = -1;
        isMatrixCustomPoint = false;
    }

    /**
     * Pops the pool head if there is one and otherwise allocates; the lock is held only while
     * unlinking and refilling. Only the optimal-point fields are written, so the status passed in
     * decides which branch run takes.
     */
    public static RunnableMsg obtainPoint(int deviceType, float x, float y, float width, float speed, int status, int angle, int timeStamp, int latticeType, long pageIdx, String dataAll, final IRbtDataCallback rbtDataCallback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMsg m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.rbtDataCallback = rbtDataCallback;
                m.outDeviceType = deviceType;
                m.outX = x;
                m.outY = y;
                m.speed = speed;
                m.outStatus = status;
                m.width = width;
                m.angle = angle;
                m.timeStamp = timeStamp;
                m.latticeType = latticeType;
                m.pageNumber = pageIdx;
                m.dataAll = dataAll;
                m.isMatrixCustomPoint = false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMsg(deviceType, x, y, width, speed, status, angle, timeStamp, latticeType, pageIdx, dataAll, rbtDataCallback);
    }

    /**
     * Forces outStatus to -1 so run takes the raw-position branch, even if the reused instance
     * last held an optimal point.
     */
    public static RunnableMsg obtain(int deviceType, int x, int y, int pressure, byte pointState, final IRbtDataCallback rbtDataCallback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMsg m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.rbtDataCallback = rbtDataCallback;
                m.deviceType = deviceType;
                m.pointX = x;
                m.pointY = y;
                m.pointPresure = pressure;
                m.pointState = pointState;
                m.outStatus = -1;
                m.isMatrixCustomPoint = false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMsg(deviceType,x, y, pressure, pointState, rbtDataCallback);
    }

    public static RunnableMsg obtain(int deviceType, float x, float y, int pressure, byte pointState, long page,final IRbtDataCallback rbtDataCallback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMsg m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.rbtDataCallback = rbtDataCallback;
                m.deviceType = deviceType;
                m.pointX1 = x;
                m.pointY1 = y;
                m.DM6Pressure = pressure;
                m.DM6State = pointState;
                m.page = page;
                m.outStatus = -1;
                m.isMatrixCustomPoint = false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMsg(deviceType,x, y, pressure, pointState, page,rbtDataCallback);
    }

    boolean isInUse() {
        return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
    }

    @Override
    public void recycle() {
        // Skipping flagged instances stops a second recycle from linking the same object into the
        // pool twice, which would let two later obtains hand out one instance.
        if (isInUse()) {
            return;
        }
        recycleUnchecked();
    }

    /**
     * The flag is set before the size check, so an instance dropped because the pool is full also
     * counts as in use and a later recycle ignores it.
     */
    void recycleUnchecked() {
        // Mark the msg as in use while it remains in the recycled object pool.
        flags = FLAG_IN_USE;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                // Clearing the callback keeps a pooled instance from holding the listener
                // reachable.
                rbtDataCallback = null;
                sPool = this;
                sPoolSize += 1;
            }
        }
    }

    /**
     * After this call the caller must not touch the instance: run recycles it on the main thread,
     * and an obtain may then hand it to another sender.
     */
    public void sendToTarget() {
        mainThread.post(this);
    }

    @Override
    public void run() {
        try {
            if (this.rbtDataCallback != null) {
                // For example, an instance from obtain with int coordinates has outStatus -1 and
                // takes the raw branch, while one from obtainPoint with status 0 goes to
                // onRemoteOptimalPoint.
                if (outStatus == -1) {
                    // Raw positions go out for matrix pens and for other types except the four
                    // listed below, -89 and DM6; this branch tests deviceType, not outDeviceType.
                    if (DeviceType.isMatrixPen(deviceType)) {
                        if (!isMatrixCustomPoint){
                            this.rbtDataCallback.onPenPositionChanged(deviceType,pointX,pointY,pointPresure,pointState);
                        }
                    } else if (deviceType == DeviceType.T8X.getValue()
                            || deviceType == DeviceType.X10_B.getValue()
                            || deviceType == DeviceType.T8Pro.getValue()
                            || deviceType == DeviceType.A10.getValue()) {
                        // these devices get no raw position callback
                    }else if(deviceType != -89 && deviceType != DeviceType.DM6.getValue()){
                        this.rbtDataCallback.onPenPositionChanged(deviceType,pointX,pointY,pointPresure,pointState);
                    }
                } else{
                    if (!isMatrixCustomPoint) {
                        this.rbtDataCallback.onRemoteOptimalPoint(outDeviceType, outX, outY, width, speed, outStatus, angle, timeStamp, latticeType, pageNumber, dataAll);
                    }
                }
            }
            // This sits inside the try, so if a callback throws, the instance is not recycled and
            // is left to the garbage collector; the catch keeps the exception from reaching the
            // main looper.
            recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
