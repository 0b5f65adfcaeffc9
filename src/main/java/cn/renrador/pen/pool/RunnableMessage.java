/*
 * Carries one pen event from the thread that produced it to the main thread and hands it to an
 * OnUiCallback, reusing instances through a pool that holds at most 50. A producer calls one of
 * the static obtain or obtainPoint methods, which pop a pooled instance or construct a new one and
 * fill the fields for that kind of event. It then calls sendToTarget to post the instance to a
 * main-looper Handler. On the main thread, run picks a callback method from outStatus, deviceType
 * and isMatrixCustomPoint, reads the matching field group and returns the instance to the pool.
 * The pool head, its size and the next links are shared statics guarded by sPoolSync.
 */
package cn.renrador.pen.pool;

import android.os.Handler;
import android.os.Looper;

import cn.renrador.model.symbol.DeviceType;
import cn.renrador.pen.callback.OnUiCallback;
import cn.renrador.pen.model.Recycleable;

public class RunnableMessage implements Recycleable, Runnable {

    /**
     * Created once at class load and bound to the main looper, so posts made from any thread run
     * on the UI thread.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Head of the free list. Pooled instances are chained through next, newest first, so obtain
     * takes the most recently recycled one.
     */
    private static RunnableMessage sPool;
    private static final Object sPoolSync = new Object();
    /**
     * Count of instances on the free list. It changes only while sPoolSync is held: each pooled
     * obtain decrements it and recycleUnchecked increments it.
     */
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 50;
    /**
     * Set by recycleUnchecked and cleared to 0 by every pooled obtain, so a second recycle before
     * the next obtain returns early.
     */
    private static final int FLAG_IN_USE = 1;
    private int flags;

    private RunnableMessage next;

    /**
     * Cleared when the instance enters the pool so a pooled message holds no callback; each obtain
     * sets it again.
     */
    private OnUiCallback callback;
    /**
     * Fields form one group per event kind: pointX/pointY for the generic point, pointX1/pointY1
     * with the DM6 fields, pointX2/pointY2 or pointX3/pointY3 with the D7 fields, the D7Read
     * fields, and the out fields for optimised points. The branch run takes decides which group it
     * reads.
     */
    private int deviceType, pointX, pointY, pointPresure;
    private float pointX1,pointY1, outX, outY, width, speed;
    private int DM6Pressure;
    private double pointX3,pointY3,outX1,outY1;
    private int outDeviceType;
    private byte DM6State, pointState;
    private long page, pageNumber;
    /**
     * outStatus starts at -1, which run treats as a raw point; only the optimised-point
     * constructors and obtainPoint store a caller value here.
     */
    private int outStatus = -1, D7Read, pointX2, pointY2, D7Pressure,D7ReadPressure,  angle, latticeType, timeStamp;
    private byte D7State, D7ReadState;
    private long D7Page;
    /**
     * data starts empty and is replaced only by the paper-type obtain; dataAll receives the md5
     * argument of matrix and optimised points.
     */
    private String data = "";
    private String dataAll;
    /**
     * Selects the double-coordinate matrix callbacks over the others, in both the raw and the
     * optimised branch of run.
     */
    private boolean isMatrixCustomPoint = false;

    /**
     * Optimised matrix-custom point.
     */
    RunnableMessage(int deviceType, double pointX, double pointY, float width, float speed, int status, int angle, int time, int latticeType, boolean isMatrixCustomPoint, String md5, OnUiCallback callback) {
        this.outDeviceType = deviceType;
        this.outX1 = pointX;
        this.outY1 = pointY;
        this.width = width;
        this.speed = speed;
        this.outStatus = status;
        this.callback = callback;
        this.angle = angle;
        this.timeStamp = time;
        this.latticeType = latticeType;
        this.pageNumber = 0;
        this.isMatrixCustomPoint=isMatrixCustomPoint;
        this.dataAll = md5;
    }

    /**
     * Raw matrix custom point. The double coordinates go to pointX3/pointY3, pressure and state go
     * to the D7 fields, and D7Page is fixed at 0. run reads them only when deviceType passes
     * isMatrixPen and isMatrixCustomPoint is true.
     */
    RunnableMessage(int deviceType, double pointX, double pointY, int pressure, byte state, int angle, int timeStamp, int latticeType, boolean isMatrixCustomPoint, String md5, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX3 = pointX;
        this.pointY3 = pointY;
        this.D7Pressure = pressure;
        this.D7State = state;
        this.D7Page = 0;
        this.angle = angle;
        this.latticeType = latticeType;
        this.callback = callback;
        this.outStatus = -1;
        this.isMatrixCustomPoint=isMatrixCustomPoint;
        this.timeStamp = timeStamp;
        this.dataAll = md5;
    }

    /**
     * Optimised point with a page id.
     */
    RunnableMessage(int deviceType, float pointX, float pointY, float width, float speed, int status, int angle, int time, int latticeType, long pageid, String md5, OnUiCallback callback) {
        this.outDeviceType = deviceType;
        this.outX = pointX;
        this.outY = pointY;
        this.width = width;
        this.speed = speed;
        this.outStatus = status;
        this.callback = callback;
        this.angle = angle;
        this.timeStamp = time;
        this.latticeType = latticeType;
        this.pageNumber = pageid;
        this.dataAll = md5;
        // With the flag false, run sends this point to onRemoteOptimalPoint with outX/outY and
        // pageNumber.
        this.isMatrixCustomPoint=false;
    }

    /**
     * DM6 raw point with float coordinates and a page, read by run only when deviceType equals
     * DM6.
     */
    RunnableMessage(int deviceType, float pointX, float pointY, int pressure, byte state, long page, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX1 = pointX;
        this.pointY1 = pointY;
        this.DM6Pressure = pressure;
        this.DM6State = state;
        this.page = page;
        this.callback = callback;
        this.outStatus = -1;
        this.isMatrixCustomPoint=false;
    }

    /**
     * Read event: deltaX becomes the pressure, deltaY the state and keycode the read value. run
     * passes them on only when deviceType is -89.
     */
    RunnableMessage(int deviceType, int deltaX, byte deltaY, int keycode, OnUiCallback callback) {
        this.D7ReadPressure = deltaX;
        this.D7ReadState = deltaY;
        this.D7Read = keycode;
        this.callback = callback;
        this.deviceType = deviceType;
        this.outStatus = -1;
        this.isMatrixCustomPoint=false;
    }

    /**
     * Paper-type raw point; timeStamp and data keep their field defaults of 0 and the empty
     * string.
     */
    RunnableMessage(int deviceType, int pointX, int pointY, int pressure, byte state, long page,
                    int angle, int latticeType, long inC, long outC, long count, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX2 = pointX;
        this.pointY2 = pointY;
        this.D7Pressure = pressure;
        this.D7State = state;
        this.D7Page = page;
        this.angle = angle;
        this.latticeType = latticeType;
        this.callback = callback;
        this.outStatus = -1;
        this.isMatrixCustomPoint=false;
    }

    /**
     * Fallback of the paper-type obtain. That obtain assigns timeStamp and data afterwards because
     * this signature takes neither.
     */
    RunnableMessage(int deviceType, int pointX, int pointY, int pressure, byte state, long page, int angle, int latticeType, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX2 = pointX;
        this.pointY2 = pointY;
        this.D7Pressure = pressure;
        this.D7State = state;
        this.D7Page = page;
        this.angle = angle;
        this.latticeType = latticeType;
        this.callback = callback;
        this.outStatus = -1;
        this.isMatrixCustomPoint=false;
    }

    /**
     * Generic raw point, read by run's last branch, which is reached when deviceType matches none
     * of the earlier tests.
     */
    RunnableMessage(int deviceType, int pointX, int pointY, int pressure, byte status, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX = pointX;
        this.pointY = pointY;
        this.pointPresure = pressure;
        this.pointState = status;
        this.callback = callback;
        this.outStatus = -1;
        this.isMatrixCustomPoint=false;
    }


    /**
     * Stored in the paper-type fields with D7Pressure and D7State left at 0, and the int width
     * widens into the float field. For a matrix pen or one of the four listed types, run
     * dispatches it through onPenPointPaperType.
     */
    public RunnableMessage(int deviceType, int pointX, int pointY,
                           int width, float speed, long page, int angle,
                           int latticeType, int timeStamp, OnUiCallback callback) {
        this.deviceType = deviceType;
        this.pointX2 = pointX;
        this.pointY2 = pointY;
        this.width = width;
        this.speed = speed;
        this.D7Page = page;
        this.angle = angle;
        this.latticeType = latticeType;
        this.callback = callback;
        this.outStatus = -1;
        this.timeStamp = timeStamp;
        this.isMatrixCustomPoint=false;
    }

    /**
     * Retrieves a new RunnableMessage from the global pool
     */
    public static RunnableMessage obtain(int deviceType, int pointX, int pointY, int pressure, byte state, OnUiCallback callback) {
        // The pop, the link clearing and the size decrement all happen under sPoolSync, which
        // keeps the head and count consistent with concurrent obtain and recycle calls.
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                // Detaching next stops the handed-out instance from pointing into the free list.
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.deviceType = deviceType;
                m.pointX = pointX;
                m.pointY = pointY;
                m.pointPresure = pressure;
                m.pointState = state;
                // Reset to -1 so that a reused instance that last carried an optimised point is
                // dispatched as a raw point.
                m.outStatus = -1;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        // Empty pool: a new instance is allocated outside the lock and joins the pool only when it
        // is later recycled.
        return new RunnableMessage(deviceType, pointX, pointY, pressure, state, callback);
    }

    /**
     * Optimised point with float coordinates and a page. status goes into outStatus, so any value
     * other than -1 routes run to onRemoteOptimalPoint; a status of -1 would take the raw-point
     * branch instead.
     */
    public static RunnableMessage obtainPoint(int deviceType, float pointX, float pointY, float width,
                                              float speed, int status, int angle, int time,
                                              int latticeType, long page,String md5,OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.outDeviceType = deviceType;
                m.outX = pointX;
                m.outY = pointY;
                m.speed = speed;
                m.outStatus = status;
                m.width = width;
                m.angle = angle;
                m.timeStamp = time;
                m.latticeType = latticeType;
                m.pageNumber = page;
                m.dataAll = md5;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType,pointX,pointY,width,speed,status,angle,time,latticeType,page,md5,callback);
    }

    /**
     * Optimised point with double coordinates. pageNumber is fixed at 0 because this signature
     * takes no page. With isMatrixCustomPoint true, run calls onOptimalMatrixCustomPoint with
     * outX1/outY1.
     */
    public static RunnableMessage obtainPoint(int deviceType, double pointX, double pointY, float width,
                                              float speed, int status, int angle, int time,
                                              int latticeType, boolean isMatrixCustomPoint,String md5,OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.outDeviceType = deviceType;
                m.outX1 = pointX;
                m.outY1 = pointY;
                m.speed = speed;
                m.outStatus = status;
                m.width = width;
                m.angle = angle;
                m.timeStamp = time;
                m.latticeType = latticeType;
                m.pageNumber = 0;
                m.isMatrixCustomPoint = isMatrixCustomPoint;
                m.dataAll = md5;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType,pointX,pointY,width,speed,status,angle,time,latticeType,isMatrixCustomPoint,md5,callback);
    }

    public static RunnableMessage obtain(int deviceType, float pointX, float pointY, int pressure, byte state, long page, OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.deviceType = deviceType;
                m.pointX1 = pointX;
                m.pointY1 = pointY;
                m.DM6Pressure = pressure;
                m.DM6State = state;
                m.page = page;
                m.outStatus = -1;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType, pointX, pointY, pressure, state, page, callback);
    }

    /**
     * The int argument named page is stored in timeStamp by both the pooled path and the
     * constructor, which takes it in that position; D7Page is set to 0.
     */
    public static RunnableMessage obtain(int deviceType, double pointX, double pointY, int pressure, byte state,
                                         int angle, int page, int latticeType, boolean isMatrixCustomPoint, String md5, OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.deviceType = deviceType;
                m.pointX3 = pointX;
                m.pointY3 = pointY;
                m.D7Pressure = pressure;
                m.D7State = state;
                m.D7Page = 0;
                m.angle = angle;
                m.latticeType = latticeType;
                m.timeStamp = page;
                m.data = "";
                m.outStatus = -1;
                m.isMatrixCustomPoint=isMatrixCustomPoint;
                m.dataAll = md5;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType, pointX, pointY, pressure, state,angle,page,latticeType, isMatrixCustomPoint,md5,callback);
    }

    public static RunnableMessage obtain(int deviceType, int pointX, int pointY, int pressure, byte state, long page, int angle,
                                         int latticeType, int timeStamp, String data, OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.deviceType = deviceType;
                m.pointX2 = pointX;
                m.pointY2 = pointY;
                m.D7Pressure = pressure;
                m.D7State = state;
                m.D7Page = page;
                m.angle = angle;
                m.latticeType = latticeType;
                m.timeStamp = timeStamp;
                m.data = data;
                m.outStatus = -1;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        // This constructor takes neither timeStamp nor data, so both are assigned after
        // construction to match the pooled path.
        RunnableMessage m = new RunnableMessage(deviceType, pointX, pointY, pressure, state,page,angle,latticeType,callback);
        m.timeStamp = timeStamp;
        m.data = data;
        return m;
    }

    public static RunnableMessage obtain(int deviceType, int pointX, int pointY, int width, float speed, long page, int angle, int latticeType, int timeStamp, OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.callback = callback;
                m.deviceType = deviceType;
                m.pointX2 = pointX;
                m.pointY2 = pointY;
                m.width = width;
                m.speed = speed;
                // Zeroing pressure and state and emptying data makes a reused instance match a
                // freshly constructed one, whose fields start at 0 and the empty string.
                m.D7Pressure = 0;
                m.D7State = 0;
                m.data = "";
                m.D7Page = page;
                m.angle = angle;
                m.latticeType = latticeType;
                m.timeStamp = timeStamp;
                m.outStatus = -1;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType, pointX, pointY, width, speed, page, angle, latticeType, timeStamp, callback);
    }

    /**
     * Read-event variant. Only deviceType, callback and the D7Read fields are set, so run reaches
     * onD7ReadPoint only when deviceType is -89.
     */
    public static RunnableMessage obtain(int deviceType, int pressure, byte state, int read, OnUiCallback callback) {
        synchronized (sPoolSync) {
            if (sPool != null) {
                RunnableMessage m = sPool;
                sPool = sPool.next;
                m.next = null;
                m.flags = 0; // clear in-use flag
                m.deviceType = deviceType;
                m.callback = callback;
                m.D7ReadPressure = pressure;
                m.D7ReadState = state;
                m.D7Read = read;
                m.outStatus = -1;
                m.isMatrixCustomPoint=false;
                sPoolSize--;
                return m;
            }
        }
        return new RunnableMessage(deviceType, pressure, state, read, callback);
    }

    /**
     * True from recycleUnchecked until the next obtain clears flags; a newly constructed instance
     * reports false.
     */
    boolean isInUse() {
        return ((flags & FLAG_IN_USE) == FLAG_IN_USE);
    }

    /**
     * Return a RunnableMessage instance to the global pool. If RunnableMessage is
     * currently in the pool, this method does nothing.
     */
    @Override

    public void recycle() {
        // Stops a second recycle before reuse. Without this check, pushing the same node again
        // would set next to itself and turn the free list into a cycle.
        if (isInUse()) {
            return;
        }
        recycleUnchecked();
    }

    /**
     * Recycles without checking FLAG_IN_USE.
     */
    void recycleUnchecked() {
        // The flag is set before the size check. An instance dropped because the pool already
        // holds 50 therefore still counts as recycled, later recycle calls ignore it, and it is
        // left for garbage collection.
        flags = FLAG_IN_USE;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                callback = null;
                sPool = this;
                sPoolSize++;
            }
        }
    }


    /**
     * Only queues the message. run executes later on the main thread and then recycles it, so
     * after this call the instance may be handed to another producer and the caller should not
     * touch it.
     */
    public void sendToTarget() {
        mainThread.post(this);
    }

    @Override
    public void run() {
        // If a callback throws, the exception is printed and recycle is skipped, because recycle
        // sits after the dispatch inside the try.
        try {
            // A null callback skips dispatch but the instance is still recycled.
            if (callback != null) {
                // outStatus -1 marks a raw point, anything else an optimised one
                if (outStatus == -1) {
                    // The matrix-pen test runs first, so a device type that also equals one of the
                    // listed values below takes the matrix branch.
                    if (DeviceType.isMatrixPen(deviceType)) {
                        if(isMatrixCustomPoint){
                            callback.onMatrixCustomPoint(deviceType, pointX3, pointY3, D7Pressure, D7State,
                                    angle, timeStamp, latticeType,dataAll);
                        }else {
                            callback.onPenPointPaperType(deviceType, pointX2, pointY2, D7Pressure, D7State,
                                    D7Page, angle, latticeType, timeStamp,data);
                        }

                    }else if(deviceType == DeviceType.T8X.getValue() ||
                            deviceType == DeviceType.X10_B.getValue() ||
                            deviceType == DeviceType.T8Pro.getValue() ||
                            deviceType == DeviceType.A10.getValue()){
                        callback.onPenPointPaperType(deviceType, pointX2, pointY2, D7Pressure, D7State,
                                D7Page, angle, latticeType, timeStamp,data);
                    }  else if (deviceType == -89) {
                        callback.onD7ReadPoint(D7ReadPressure, D7Read, D7ReadState);
                    } else if(deviceType == DeviceType.DM6.getValue()){
                        callback.onPenPointPositionChanged(deviceType,pointX1,pointY1,DM6Pressure,DM6State,page);
                    }else {
                        // Any device type not matched above falls back to the generic int point.
                        callback.onPenPositionChanged(deviceType, pointX, pointY, pointPresure, pointState);
                    }

                } else {
                    // The optimised branch uses outDeviceType, which only the optimised
                    // constructors and obtainPoint set, and ignores deviceType.
                    if(isMatrixCustomPoint){
                        callback.onOptimalMatrixCustomPoint(outDeviceType,outX1,outY1,width,speed,outStatus,angle,timeStamp,latticeType,dataAll);
                    }else {
                        callback.onRemoteOptimalPoint(outDeviceType, outX, outY, width, speed, outStatus, angle, timeStamp, latticeType, pageNumber,dataAll);
                    }
                }
            }
            // Recycling here means each successfully dispatched message returns itself to the
            // pool.
            recycle();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
