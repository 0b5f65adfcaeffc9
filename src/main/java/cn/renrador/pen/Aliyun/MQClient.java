/*
 * Connects a device to an MQTT broker through the Paho client, subscribes to one per-device topic,
 * and forwards incoming message text and connection events to a TrailEventListener. init builds
 * the client id, signed password and options, connects, and then subscribes; connectionLost
 * reconnects through the same path. mSession holds the connect timestamp that goes into both the
 * client id and the signed string, so the two are built together. shutdown unsubscribes,
 * disconnects and closes, then reports the disconnection. Set the listener before init, or the
 * first connect state is lost.
 */
package cn.renrador.pen.Aliyun;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQClient implements MqttCallback {
    private static final String TAG = MQClient.class.getSimpleName();

    private MqttClient mMQClient;
    private String[] mTopicFilters = null;
    /**
     * When true, each connect that does not throw is followed by a subscribe to the device topic.
     */
    private boolean isSubscribe = true;

    /*
     * 设置 MQTT Broker 的地址和端口。若客户端为非阿里云环境
     * 阿里云物联网公共实例：${YourProductKey}.iot-as-mqtt.cn-shanghai.aliyuncs.com
     * 有独立网段的小规模公共实例：${YourInstanceId}.mqtt.iothub.aliyuncs.com
     */
    private final String ONS_MQTT_BROKER_URL = ".iot-as-mqtt.cn-shanghai.aliyuncs.com:1883";

    private static final String TAG_NOTICE = "notice";
    private static final String TAG_P2P = "p2p";

    protected long mUserId = 100190;
    private String mGroupId;

    private String deviceName;
    private String deviceSecret;
    private String productKey;

    /**
     * Millisecond timestamp of the last connect attempt; setSession changes only this stored
     * value, not an open connection.
     */
    private long mSession;

    public void setOnTrailEventListener(TrailEventListener onTrailEventListener) {
        this.onTrailEventListener = onTrailEventListener;
    }

    /**
     * While null, every callback below drops its event, because each one checks for null first.
     */
    private TrailEventListener onTrailEventListener = null;

    public MQClient() {

    }

    public MQClient(String deviceName, String deviceSecret, String productKey) {
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
        this.productKey = productKey;
    }

    /**
     * Nulling the field makes isConnected report false afterwards; exceptions from close are only
     * printed.
     */
    public void dispose() {

        if (mMQClient != null) {
            try {
                mMQClient.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mMQClient = null;
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {

        // The listener is told first; after shutdown or dispose mMQClient is null, so no reconnect
        // follows.
        if (onTrailEventListener != null) {
            onTrailEventListener.onTrailConnectionLost();
        }

        if (mMQClient != null && !mMQClient.isConnected()) {
            initMqttClient();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {

        if (message == null) {
            return;
        }

        if(onTrailEventListener == null) return;

        try {
            // Turns the message payload into text for the listener.
            String content = message.toString();

            if (onTrailEventListener != null) {
                onTrailEventListener.onMessageArrived(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is published in this class, so delivery acknowledgements are ignored.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
    }

    public void init() {
        initMqttClient();
    }

    private void initMqttClient() {

        // An already connected client makes init a no-op, so repeated calls do not open a second
        // connection.
        if (mMQClient != null && mMQClient.isConnected()) {
            return;
        }
        mSession = System.currentTimeMillis();
        // With deviceName "d1" and a session of 1000, the id is
        // "d1|securemode=3,signmethod=hmacsha1,timestamp=1000|".
        String clientId = deviceName + "|securemode=3,signmethod=hmacsha1,timestamp=" + mSession + "|";
        MemoryPersistence memoryPersistence = new MemoryPersistence();
        String mqttHost = "tcp://" + productKey + ONS_MQTT_BROKER_URL;
        try {
            // Closes any earlier, disconnected client before it is replaced, so a reconnect does
            // not leave the old instance open.
            dispose();
            mMQClient = new MqttClient(mqttHost, clientId, memoryPersistence);
            // The signed string joins keys and values in a fixed order; it uses the bare
            // deviceName as clientId, and its timestamp must equal the one in the id above.
            String sign = MacSignature.macSignature("clientId" + deviceName + "deviceName" + deviceName + "productKey" + productKey + "timestamp" + mSession, deviceSecret);
            String user = deviceName + "&" + productKey;
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setUserName(user);
            String[] serverUris={mqttHost};
            connectOptions.setServerURIs(serverUris);
            connectOptions.setPassword(sign.toCharArray());
            // With a clean session, subscriptions do not survive a reconnect, which is why
            // subscribeMsg runs after every connect.
            connectOptions.setCleanSession(true);
            connectOptions.setKeepAliveInterval(30);
            // The callback is registered before connect, so messages and connection losses
            // arriving right after connecting reach this object.
            mMQClient.setCallback(this);
            mMQClient.connect(connectOptions);

            if (isSubscribe) {
                subscribeMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The real state is reported whether connect succeeded or threw.
        boolean isConnected = isConnected();

        if (onTrailEventListener != null) {
            onTrailEventListener.onTrailConnectState(isConnected);
        }
    }

    public boolean isConnected() {

        if (mMQClient != null) {
            return mMQClient.isConnected();
        }
        return false;
    }

    public long getSession() {
        return mSession;
    }

    public void setSession(long session) {
        this.mSession = session;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public void shutdown() {
        if (mMQClient != null) {
            try {
                if (mMQClient.isConnected()) {
                    if (mTopicFilters != null) {
                        try {
                            mMQClient.unsubscribe(mTopicFilters);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    mMQClient.disconnect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
            dispose();
        }

        // dispose leaves the field null, so this check always passes and a set listener hears of
        // the disconnection even when no client existed.
        if (!isConnected()) {

            if (onTrailEventListener != null) {
                onTrailEventListener.onTrailDisconnected();
            }
        }
    }

    private void subscribeMsg() {
        // The topic is kept in mTopicFilters so that shutdown can unsubscribe from it.
        mTopicFilters = new String[]{productKey + "/" + deviceName + "/redirect/sub"};
        try {
            mMQClient.subscribe(mTopicFilters);
        } catch (MqttException e) {
            e.printStackTrace();
            try {
                // After a failed subscribe the client is disconnected, so the state reported by
                // initMqttClient is false.
                mMQClient.disconnect();
            } catch (MqttException ex) {
                ex.printStackTrace();
            }
        }
    }
}
