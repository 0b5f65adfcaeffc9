package cn.renrador.pen;

/**
 * Point data from a pen connected through RbtBleManager.
 */
public interface IRbtDataCallback {
    void onPenPositionChanged(int deviceType, int x, int y, int pressure, byte state);

    void onRemoteOptimalPoint(int deviceType, float x, float y, float width, float speed, int state, int angle, int time, int latticeType, long page, String data);
}
