/*
 * Turns the socket reply to an add-collection request into one OnResultListener call. A reply
 * passes its success flag with a fixed success or failure text. A failure passes false with its
 * message. A null listener makes both paths do nothing.
 */
package edu.jalnevan.student.netty.client;

import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;

class AddCollectionCallback implements SocketCallBack<ShowBoardResponseSum.StudentShowBoardAddCollectionResponse> {

    final SocketClient socketClient;
    final OnResultListener listener;

    AddCollectionCallback(SocketClient socketClient, OnResultListener listener) {
        this.socketClient = socketClient;
        this.listener = listener;
    }


    @Override
    public void onSuccess(ShowBoardResponseSum.StudentShowBoardAddCollectionResponse res) {
        if (listener != null) {
            listener.onResult(res.isSuccess(),
                    res.isSuccess() ? "加入成功" : "加入失败");
        }
    }

    @Override
    public void onFail(String msg) {
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }
}
