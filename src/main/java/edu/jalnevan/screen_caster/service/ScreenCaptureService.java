/*
 * Mirrors the device screen through a MediaProjection virtual display into an ImageReader and
 * feeds the frames to encoder pushers. A client gets a ScreenCaptureApi from onBind, calls
 * initMediaProjection with the screen-capture permission result, and then calls addEncodePush.
 * Adding a pusher starts a background loop that pulls the latest image at a fixed frame rate and
 * draws it, scaled, into each pusher's surface. When no new image is ready, the loop repeats the
 * previous frame or a placeholder. End listeners on the pushers clear their array slots and
 * refresh the shared isEmpty flag, which stops the loop; teardown releases the display, reader and
 * projection only after every slot is empty and the loop thread has exited.
 */
package edu.jalnevan.screen_caster.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import edu.jalnevan.screen_caster.core.PushConfig;
import edu.jalnevan.screen_caster.core.PushParams;
import edu.jalnevan.screen_caster.core.ServiceId;
import edu.jalnevan.screen_caster.service.screen_capture.EncodePusher;
import edu.jalnevan.screen_caster.service.screen_capture.ScreenCaptureApi;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenCaptureService extends Service {
    private static final String TAG="ScreenCaptureService";

    private MediaProjectionManager mediaProjectionManager;

    /**
     * Slot table of pushers, where null marks a free slot; the slot index returned by
     * addEncodePush is the handle that removeEncodePush takes.
     */
    private final EncodePusher[] encodePushers=new EncodePusher[MAX_PUSH_NUM];

    /**
     * Computed once in onCreate and handed to every pusher, so all pushers encode at the same
     * size, rate and quality.
     */
    private final PushConfig pushConfig=new PushConfig();

    private DisplayMetrics displayMetrics=null;
    private MediaProjection mediaProjection=null;
    private VirtualDisplay virtualDisplay=null;
    private ImageReader reader=null;

    /**
     * Most recent captured frame, kept so drawLast can repeat it; it still includes the right-hand
     * row-padding columns, whose count is in lastXBlank.
     */
    private Bitmap lastBitmap=null;
    private int lastXBlank=0;
    private final Object lastBitmapLock=new Object();

    /**
     * Non-null exactly while drawLoop runs; releaseMediaProjection waits for it to become null.
     */
    @Nullable
    private volatile Thread loopThread=null;

    /**
     * True when no slot holds a pusher. End listeners and checkLoopThread write it, and drawLoop
     * reads it as its exit condition, so it is volatile.
     */
    private volatile boolean isEmpty=true;

    private static final int MAX_PUSH_NUM=1;

    private static final int PUSH_RESOLUTION=1080;
    private static final float PUSH_QUALITY=0.75f;
    private static final int PUSH_BIT_RATE=1638400;
    private static final int PUSH_FPS=15;

    /**
     * Measures the real display size and scales it so the shorter side becomes PUSH_RESOLUTION,
     * keeping the other side even. For example, a 720x1601 portrait screen gives k=1.5, a height
     * of (int)2401.5=2401, which is rounded up to 2402.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mediaProjectionManager=(MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mediaProjection=null;

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics=new DisplayMetrics();
        Display display=windowManager.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);

        int dW=displayMetrics.widthPixels;
        int dH=displayMetrics.heightPixels;
        // A square screen takes the else branch, so its width is fixed at 1080.
        if(dW>dH){
            pushConfig.height=PUSH_RESOLUTION;
            float k=PUSH_RESOLUTION*1.0f/dH;
            pushConfig.width=(int)(dW*k);

            if(pushConfig.width%2!=0) pushConfig.width+=1;
        }else{
            pushConfig.width=PUSH_RESOLUTION;
            float k=PUSH_RESOLUTION*1.0f/dW;
            pushConfig.height=(int)(dH*k);

            if(pushConfig.height%2!=0) pushConfig.height+=1;
        }

        pushConfig.bitRate=PUSH_BIT_RATE;
        pushConfig.fps=PUSH_FPS;
        pushConfig.quality=PUSH_QUALITY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenCaptureApi(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service 500 ms after the last unbind; returning false means onRebind is never
        // called.
        new Handler().postDelayed(this::stopSelf, 500);
        return false;
    }

    /**
     * Enters the foreground with the capture notification before requesting the projection and
     * withdraws it if the request yields null; returns whether capture was set up.
     */
    @SuppressLint("WrongConstant")
    public boolean initMediaProjection(int resultCode,Intent data){
        // 获取媒体投影服务
        createNotification();

        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode,data);
        if(mediaProjection==null){
            cancelNotification();
            return false;
        }


        // Android 14 refuses to capture (targetSdk 34+) until a callback is registered; a stop
        // from the system releases the display and the pushers.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                deInitMediaProjection();
            }
        }, null);

        // Buffers at most two RGBA images at the full real resolution; acquireLatestImage discards
        // older ones.
        reader=ImageReader.newInstance(displayMetrics.widthPixels, displayMetrics.heightPixels,PixelFormat.RGBA_8888,2);
        virtualDisplay=mediaProjection.createVirtualDisplay(
                "屏幕捕获",
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR|DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                reader.getSurface(),
                null,
                null
        );

        return true;
    }

    /**
     * Runs from the projection's onStop callback and from onDestroy. With no pushers it releases
     * at once. Otherwise it swaps each pusher's end listener before closing that pusher, so the
     * release happens only when the last pusher has ended.
     */
    public void deInitMediaProjection(){
        if(checkEmptyPushers()){
            releaseMediaProjection();
        }else{
            for (int i=0;i<MAX_PUSH_NUM;i++){
                if(encodePushers[i]!=null){
                    int idx=i;
                    encodePushers[i].setEndListener(() -> {
                        encodePushers[idx]=null;
                        // The assignment inside the condition updates the shared flag, which is
                        // what makes drawLoop exit.
                        if(!(isEmpty=checkEmptyPushers())) return;

                        releaseMediaProjection();
                    });
                    encodePushers[i].close();
                }
            }
        }

    }

    /**
     * Reads reader directly, so initMediaProjection must have succeeded first; returns null when
     * no new frame has arrived since the last acquire.
     */
    @Nullable
    public Bitmap getSnapshot(){
        // 捕获屏幕
        Image image = reader.acquireLatestImage();
        if(image==null) return null;

        Image.Plane[] planes = image.getPlanes();
        if(planes.length>0) {
            Image.Plane plane=planes[0];

            int width=image.getWidth();
            int height=image.getHeight();
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            // Rows may be wider than the image. For example, with width 1080, pixelStride 4 and
            // rowStride 4352, rowPadding is 32 bytes and xBlank is 8 pixels, so a 1088-wide bitmap
            // takes the buffer row for row.
            int rowPadding = rowStride - pixelStride * width;
            int xBlank=rowPadding/pixelStride;

            Bitmap unCutBitmap = Bitmap.createBitmap(
                    width+xBlank,
                    height,
                    Bitmap.Config.ARGB_8888
            );
            unCutBitmap.copyPixelsFromBuffer(buffer);

            // Copies only the left width columns, dropping the padding; the padded bitmap is then
            // recycled.
            Bitmap cutBitmap=Bitmap.createBitmap(
                    unCutBitmap,
                    0,
                    0,
                    width,
                    height
            );
            unCutBitmap.recycle();

            // The image is closed before returning because the reader holds at most two images.
            image.close();
            return cutBitmap;
        }else{
            image.close();
            return null;
        }

    }


    /**
     * Fills the first free slot with a new pusher. Its listener is registered before open, and
     * open is followed by starting the draw loop. Returns the slot index, or -1 when every slot is
     * taken or construction or open throws IOException.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public int addEncodePush(PushParams params){
        for (int i=0;i<MAX_PUSH_NUM;i++){
            if(encodePushers[i]==null){
                EncodePusher pusher;
                try {
                    pusher=new EncodePusher(this,pushConfig);

                    int idx=i;
                    encodePushers[i]=pusher;
                    encodePushers[i].setEndListener(() -> {
                        encodePushers[idx]=null;
                        isEmpty=checkEmptyPushers();
                    });
                    pusher.open(params);

                    checkLoopThread();
                    return i;
                }catch (IOException ex){
                    Log.e(TAG,"addEncodePush: open failed",ex);
                    if(encodePushers[i]!=null){
                        EncodePusher failed=encodePushers[i];
                        encodePushers[i]=null;
                        // The failed pusher gets a no-op listener before close, so its end
                        // callback cannot touch the slot that has already been freed.
                        failed.setEndListener(() -> {});
                        failed.close();
                    }
                    return -1;
                }
            }
        }
        return -1;

    }

    /**
     * Returns false only for an out-of-range index, and true even when the slot was already empty;
     * updating isEmpty is left to the pusher's end listener.
     */
    public boolean removeEncodePush(int idx){
        if(idx<0||idx>MAX_PUSH_NUM-1) return false;
        if(encodePushers[idx]!=null) encodePushers[idx].close();
        encodePushers[idx]=null;
        return true;
    }

    private boolean checkEmptyPushers(){
        boolean isEmpty=true;
        for (int i=0;i<MAX_PUSH_NUM;i++){
            if(encodePushers[i]!=null){
                isEmpty=false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * While the loop thread is alive, this re-posts itself every 100 ms. The virtual display is
     * released before the reader is closed, so nothing renders into a closed surface.
     */
    private void releaseMediaProjection(){
        if(loopThread!=null) {
            new Handler().postDelayed(this::releaseMediaProjection, 100);
            return;
        }
        if(virtualDisplay!=null){
            virtualDisplay.release();
            virtualDisplay=null;
        }
        if(reader!=null){
            reader.close();
            reader=null;
        }
        if(mediaProjection!=null){
            // The field is cleared before stop() because stopping fires onStop, which re-enters
            // deInitMediaProjection; with the fields already null, that re-entry stops nothing a
            // second time.
            MediaProjection projection=mediaProjection;
            mediaProjection=null;
            projection.stop();
        }
        cancelNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deInitMediaProjection();
    }

    private static final int NOTIFICATION_ID=ServiceId.NOTIFICATION_ID_CAPTURE;
    private static final String CHANNEL_ID="edu.jalnevan.screen_caster.service.ScreenCaptureService";

    /**
     * On API 26 and later, the channel is created only if it is absent. A failure in
     * startForeground is only printed, and initialization continues.
     */
    private void createNotification(){
        int sdk=Build.VERSION.SDK_INT;
        NotificationManager manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(sdk>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel=new NotificationChannel(
                    CHANNEL_ID,
                    "正在捕获屏幕",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationChannel oldNotificationChannel=manager.getNotificationChannel(CHANNEL_ID);
            if(oldNotificationChannel==null) manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.presence_video_online);
        builder.setContentTitle("正在捕获屏幕...");
        builder.setContentText("正在捕获屏幕...");
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setSilent(true);
        builder.setShowWhen(false);
        builder.setSound(null);
        Notification notification=builder.build();

        try {
            startForeground(NOTIFICATION_ID,notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cancelNotification(){
        // Passing true also removes the notification.
        stopForeground(true);
    }


    /**
     * Synchronized with drawLoop's exit block, so that a new thread is not started while the old
     * one is clearing loopThread. A thread is started only when a pusher exists and no loop is
     * running.
     */
    private synchronized void checkLoopThread(){
        if(!(isEmpty=checkEmptyPushers())){
            if(loopThread==null) {
                loopThread = new Thread(this::drawLoop);
                loopThread.start();
            }
        }
    }

    private void drawLoop(){
        Log.i(TAG,"drawLoop: start");
        // With integer division, 1000/15 gives a 66 ms interval, so the loop runs at slightly
        // above 15 fps.
        int frameIntervalMs=1000/pushConfig.fps;
        long nextTime=System.currentTimeMillis()+frameIntervalMs;

        while(!isEmpty&&reader!=null){
            // 忙等待直到下一帧时间
            while (System.currentTimeMillis()<nextTime){

            }
            // The next deadline is measured from the end of the wait, so time spent drawing adds
            // to the interval.
            nextTime=System.currentTimeMillis()+frameIntervalMs;

            // A null image means the screen has not changed since the last acquire, so the
            // previous frame is sent again to keep the encoders fed.
            Image image=reader.acquireLatestImage();
            if(image==null){
                // 使用上一次的图片

                drawLast();
                continue;
            }
            Image.Plane[] planes=image.getPlanes();
            if(planes.length<=0) {
                image.close();
                drawLast();
                continue;
            }


            Image.Plane plane=planes[0];

            int width=image.getWidth();
            int height=image.getHeight();
            ByteBuffer buffer=plane.getBuffer();
            int pixelStride=plane.getPixelStride();
            int rowStride=plane.getRowStride();
            int rowPadding=rowStride-pixelStride*width;
            int xBlank=rowPadding/pixelStride;

            // The padding columns stay in the bitmap, and xBlank travels with it so drawOne crops
            // through its source rectangle instead of copying.
            Bitmap bitmap=Bitmap.createBitmap(width+xBlank,height,Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);

            drawAll(bitmap,xBlank);

            // The previous frame is recycled only after the new one has been drawn, and the new
            // one is kept for repeats.
            deleteLast();

            lastBitmap=bitmap;
            lastXBlank=xBlank;

            image.close();
        }

        // Clearing loopThread lets a pending releaseMediaProjection proceed. A pusher added while
        // this loop was exiting gets a fresh loop thread.
        deleteLast();
        synchronized (this) {
            loopThread=null;
            if(!isEmpty&&reader!=null) checkLoopThread();
        }
        Log.i(TAG,"drawLoop: end");

    }

    private void deleteLast(){
        synchronized (lastBitmapLock) {
            if(lastBitmap!=null){
                lastBitmap.recycle();
                lastBitmap=null;
            }
        }
    }

    /**
     * With no usable previous frame, this builds a black placeholder at display size with white
     * centred text and zero padding. The placeholder then serves as lastBitmap until a real frame
     * replaces it.
     */
    private void drawLast(){
        synchronized (lastBitmapLock) {

            if(lastBitmap==null||lastBitmap.isRecycled()){
                lastBitmap=Bitmap.createBitmap(displayMetrics.widthPixels,displayMetrics.heightPixels,Bitmap.Config.RGB_565);
                lastXBlank=0;

                lastBitmap.eraseColor(Color.BLACK);

                Canvas canvas=new Canvas(lastBitmap);

                Paint paint=new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                // With center alignment, x is the horizontal midpoint of the text and y is its
                // baseline.
                float x=displayMetrics.widthPixels/2.0f;
                float y=displayMetrics.heightPixels/2.0f;

                paint.setTextAlign(Paint.Align.CENTER);

                paint.setTextSize(64);
                canvas.drawText("等待第一帧...(画面刷新)",x,y,paint);
            }

            drawAll(lastBitmap,lastXBlank);
        }
    }

    private void drawAll(Bitmap bitmap, int xBlank) {
        for (EncodePusher pusher : encodePushers) {
            if (pusher == null) continue;
            drawOne(pusher, bitmap, xBlank);
        }
    }

    /**
     * Locks only the pusher's draw rectangle and scales the bitmap minus its xBlank right-hand
     * columns into it. For example, a 1088-wide frame with xBlank 8 uses the source columns 0 to
     * 1080.
     */
    private void drawOne(EncodePusher pusher, Bitmap bitmap, int xBlank){
        Rect rect=pusher.getDrawRect();
        Surface surface=pusher.getSurface();
        Canvas canvas=surface.lockCanvas(rect);
        canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth()-xBlank,bitmap.getHeight()),rect,null);
        surface.unlockCanvasAndPost(canvas);
    }
}
