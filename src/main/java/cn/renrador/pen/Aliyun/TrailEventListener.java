package cn.renrador.pen.Aliyun;

/**
 * Events of the cloud trail connection.
 */
public interface TrailEventListener {
    void onTrailConnectionLost();

    void onMessageArrived(String message);

    void onTrailConnectState(boolean isConnected);

    void onTrailDisconnected();
}
