package edu.jalnevan.student.netty.client;

import static edu.jalnevan.student.activity.WriteToSubmitActivityTest.until;

import android.os.Handler;
import android.os.Looper;

import classroom.console.ClassroomConsole;

import edu.jalnevan.student.network.result.StudentInfoResult;

import the.flash.udp.UdpPacket;
import the.flash.util.GsonUtils;

/** The student in the class of a classroom console stand-in, joined as WorkActivity joins it. */
public final class InClass {

    public static void join(ClassroomConsole console, String studentInfoJson) throws InterruptedException {
        SocketClient client = SocketClient.getInstance();
        boolean[] inClass = {false};
        // WorkActivity's handler hears the login answer.
        Handler work = new Handler(Looper.getMainLooper(), msg -> inClass[0] |= msg.what == SocketClient.LOGINSUCCESS);
        client.setUserInfo(GsonUtils.getGsonInstance().fromJson(studentInfoJson, StudentInfoResult.class));
        client.regHandler(work);
        UdpPacket master = new UdpPacket();
        master.host = "127.0.0.1";
        master.setPort(console.port());
        client.connectSocket(master, null, false);
        try {
            until(() -> inClass[0]);
        } finally {
            client.unRegHandler(work);
        }
    }

    public static void leave() {
        SocketClient.getInstance().handDisConnect();
        SocketClient.getInstance().logout();
    }
}
