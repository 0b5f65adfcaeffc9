/*
 * A worker thread that sends SocketRequests over a Netty channel and routes replies and timeouts
 * back to each request on the main thread. add stamps a sequence id, registers requests that have
 * a callback in mResponseMap, schedules a timeout and enqueues the request. run takes requests one
 * by one and writes each as a NormalCommandPacket. Replies, timeouts and send failures all land on
 * mianHandler, which removes the id before calling back, so each request with a callback gets at
 * most one onSuccess or onFail. The thread must be started and given a channel through setChannel
 * before requests can go out.
 */
package edu.jalnevan.student.netty.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import edu.jalnevan.view_lib.util.MyLogger;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import the.flash.PackType;
import the.flash.protocol.command.NormalCommandPacket;
import the.flash.protocol.command.SocketRequest;

/**
 * 保存所有需要发出的消息，以及发出去的消息，当应答消息回来时，就在这个队列里找到回调接口，并回调
 */
public class RequestQueue extends Thread{

    private static final String TAG = "LikeHttp";
    /**
     * Read on the worker thread for each request; if it is null or inactive, that request fails
     * with 网络异常.
     */
    private Channel channel;

    /**
     * These are the what codes for mianHandler: a reply arriving, and a request's timeout firing.
     */
    private static final int messageArrive = 1;
    private static final int timeOut = 2;
    /**
     * Bound to the main looper, so onSuccess and onFail always run on the main thread, and the
     * reply, timeout and failure paths never run at the same time over mResponseMap.
     */
    private  Handler mianHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case messageArrive:
                    NormalCommandPacket packet = (NormalCommandPacket) msg.obj;
                    long qid1 = packet.getSerNo();
                    // The key is the reply's serial number, which for sent packets is the qid
                    // passed in at construction. An id that is unknown or already finished is
                    // ignored.
                    SocketRequest request = mResponseMap.get(qid1);
                    if(request != null){
                        request.onSuccess(packet.getPayLoad());
                        mResponseMap.remove(qid1);
                    }
                    break ;
                case timeOut:
                    // This is the boxed qid from add. Requests without a callback were never put
                    // in the map, so their timeout finds null and does nothing.
                    Long sNo = (Long)msg.obj;

                    SocketRequest request1 = mResponseMap.get(sNo);
                    if(request1 != null){
                        request1.onFail("请求超时");
                        mResponseMap.remove(sNo);
                    }
                    break ;
            }
        }
    };

    /**
     * Declared volatile so the worker thread sees the write from quit() between takes.
     */
    private volatile boolean mQuit = false;

    /**
     * The first id handed out is 10000001, because incrementAndGet adds one before it returns.
     */
    private final AtomicLong mSequenceGenerator = new AtomicLong(10000000);

    /**
     * Map of the Requests currently being processed.
     */
    private final Map<Long, SocketRequest> mResponseMap = new ConcurrentHashMap<>();

    /**
     * The queue of requests to service.
     */
    private final BlockingQueue<SocketRequest> mNetworkQueue = new LinkedBlockingQueue<>();

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        mQuit = true;
        // The interrupt wakes a take() that is blocked on an empty queue, and run then sees mQuit
        // and returns.
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!mQuit) {
            try {
                processRequest();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    // Restores the interrupt status that throwing InterruptedException cleared.
                    Thread.currentThread().interrupt();
                    return;
                }
                MyLogger.e(TAG,
                        "Ignoring spurious interrupt of NetworkDispatcher thread; "
                                + "use quit() to terminate it");
            }
        }
        Thread.currentThread().interrupt();
    }

    private void processRequest() throws InterruptedException {
        // Blocks until a request is queued, and throws InterruptedException when quit() interrupts
        // the thread.
        SocketRequest request = mNetworkQueue.take();
        processRequest(request);
    }

    /**
     * 发出去消息，若需要回调，则放入队列
     */
    private void processRequest(SocketRequest request){
        // With no live channel the request fails at once on the main thread. Its entry is dropped
        // from the response map there, so its timeout does nothing.
        if(channel == null || !channel.isActive()){
            mianHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.getCallBack() == null || mResponseMap.remove(request.getQid()) != null)
                        request.onFail("网络异常");
                }
            });
            return;
        }

        // The qid becomes the packet's serial number, which is how mianHandler later matches the
        // reply.
        NormalCommandPacket normalCommandPacket = new NormalCommandPacket(request.getRequest(),request.getQid());

        // Only requests that expect an answer go out as REQUEST. Requests without a callback go
        // out as BROADCAST and are never tracked.
        if (request.getCallBack() != null) {
            normalCommandPacket.setPackType(PackType.REQUEST);
        } else {
            normalCommandPacket.setPackType(PackType.BROADCAST);
        }

        try {
            channel.writeAndFlush(normalCommandPacket);
        } catch (NullPointerException e) {
            // A NullPointerException here takes the same failure path as a missing channel.
            mianHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.getCallBack() == null || mResponseMap.remove(request.getQid()) != null)
                        request.onFail("网络异常");
                }
            });

            MyLogger.e(TAG, "processRequest: channel is null");
            return;
        }
    }

    /**
     * Returns the same request, now carrying its qid. The map entry and the timeout are set before
     * the request is enqueued, so a reply that arrives right after sending still finds its entry.
     * Time spent waiting in mNetworkQueue counts against the delay.
     */
    public synchronized SocketRequest add(SocketRequest request){
        long qid = mSequenceGenerator.incrementAndGet();
        request.setQid(qid);
        // Tracked from enqueue time; the reply or the timeout removes the entry,
        // whichever comes first.
        if(request.getCallBack() != null)
            mResponseMap.put(qid,request);
        Message message = Message.obtain();
        message.what = timeOut;
        message.obj = request.getQid();
        // Scheduled even for requests without a callback; for them it does nothing.
        mianHandler.sendMessageDelayed(message,request.getDelay());
        // The LinkedBlockingQueue is unbounded, so add never blocks.
        mNetworkQueue.add(request);
        return request;
    }

    /**
     * Can be called from any thread; it only hands the packet to the main thread for matching.
     */
    public synchronized void receiveSuccess(NormalCommandPacket packet){
        Message message = Message.obtain();
        message.what = messageArrive;
        message.obj = packet;
        mianHandler.sendMessage(message);
    }

    /**
     * Each request reads the current channel when the worker takes it from the queue.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
