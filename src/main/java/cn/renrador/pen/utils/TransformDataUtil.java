/*
 * Gives Java access to a native library that measures point sequences, derives device matrix
 * information and corrects pen positions using calibration data. A lazily created singleton holds
 * one native handle, obtained in the constructor and passed to most native calls. destroyInstance
 * frees that handle and resets it to 0, and several methods skip their native call when the handle
 * is 0. Calibration comes in one-point and two-point forms: setStandard methods record reference
 * points, calcuteStandard methods compute a paper offset from collected points, and correctPointTo
 * methods correct a single touch point. getMatrixInfo from raw bytes decodes two positions, calls
 * the native lookup and maps the returned paper code to a MatrixPaperType value.
 */
package cn.renrador.pen.utils;

import cn.renrador.pen.model.RobotPoint;
import cn.renrador.pen.model.matrix.MatrixInfo;
import cn.renrador.pen.model.matrix.MatrixPaperType;
import cn.renrador.pen.model.matrix.OffsetInfo;
import cn.renrador.pen.model.matrix.OriginalPosition;
import cn.renrador.pen.model.matrix.PointResult;
import cn.renrador.pen.model.matrix.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 点信息转化工具
 */

public class TransformDataUtil {
    private final static String TAG="TransformDataUtil";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile TransformDataUtil instance = null;
    /**
     * 0 means no native object exists; destroyInstance sets it back to 0 after freeing it.
     */
    private long matrixInstance=0;


    static {
        System.loadLibrary("RobotPoint_lib");
    }

    public static TransformDataUtil getInstance(){
        if (instance== null){
            synchronized (TransformDataUtil.class) {
                if (instance==null) {
                    instance = new TransformDataUtil();
                }

            }
        }
        return instance;
    }

    public void destroyInstance() {
        synchronized (TransformDataUtil.class) {
            if (instance != null) {
                // The 0 check stops this object from freeing its handle twice; this runs under the
                // class lock that getInstance also uses.
                if (matrixInstance != 0) {
                    DestroyInstance(matrixInstance);
                    matrixInstance = 0;
                }
                instance = null;
            }
        }
    }

    private TransformDataUtil(){
        matrixInstance = GetMatrixInstance();
    }

    ////////////定位相关//////////////////////////////////////////////////////////////////////////////////

    /**
     * 计算两个坐标的距离
     * @param left 序列1
     * @param right 序列2
     * @return 距离 int
     */
    public int getPointsDistance(ArrayList<RobotPoint> left,ArrayList<RobotPoint> right){
        // All four arrays are filled at each index of left, so right must hold at least as many
        // points as left, or get(i) throws IndexOutOfBoundsException. If right is longer, its
        // extra slots in x2 and y2 stay 0.
        int[] x1 = new int[left.size()];
        int[] y1 = new int[left.size()];
        int[] x2 = new int[right.size()];
        int[] y2 = new int[right.size()];
        for (int i=0;i<left.size();i++) {
            x1[i] = left.get(i).getX();
            y1[i] = left.get(i).getY();
            x2[i] = right.get(i).getX();
            y2[i] = right.get(i).getY();
        }
        // Unlike the other native calls, this one is not given the instance handle.
        return CalcutePointsDistance(x1,y1,x2,y2);
    }

    /**
     * 通过两个坐标点获取设备矩阵信息
     * @param left 左侧位置坐标
     * @param right 右侧位置坐标
     * @param deviceType 类型 传入设备类型
     * @return 矩阵信息
     */
    public MatrixInfo getMatrixInfo(OriginalPosition left, OriginalPosition right, int deviceType){
        return GetMatrixInfo(matrixInstance,left,right,deviceType);
    }

    /**
     * 通过原始数据中的矩阵初始信息获取矩阵信息
     * @param dataByte 数据体
     * @param position pos坐标开始
     * @param deviceType 类型 传入设备类型
     * @return 矩阵信息
     */
    public MatrixInfo getMatrixInfo(byte[] dataByte, int position, int deviceType) {
        // Reads bytes from position through position+13: left x at offsets 0-2 and left y at 3-5,
        // right x at 8-10 and right y at 11-13; offsets 6 and 7 are not read. dataByte must
        // therefore have at least position+14 bytes, or an ArrayIndexOutOfBoundsException is
        // thrown. For position 0, the bytes at indexes 2, 1 and 0, in that order, form the left x
        // array.
        OriginalPosition left = new OriginalPosition();
        OriginalPosition right = new OriginalPosition();
        // 每个坐标为3字节，低字节在前
        byte[] bytesLeftX = new byte[3];
        byte[] bytesLeftY = new byte[3];
        bytesLeftX[0] = dataByte[position + 2];
        bytesLeftX[1] = dataByte[position + 1];
        bytesLeftX[2] = dataByte[position + 0];
        bytesLeftY[0] = dataByte[position + 5];
        bytesLeftY[1] = dataByte[position + 4];
        bytesLeftY[2] = dataByte[position + 3];
        left.setX(BytesHelper.bytesToInteger(bytesLeftX));
        left.setY(BytesHelper.bytesToInteger(bytesLeftY));

        byte[] bytesRightX = new byte[3];
        byte[] bytesRightY = new byte[3];
        bytesRightX[0] = dataByte[position + 10];
        bytesRightX[1] = dataByte[position + 9];
        bytesRightX[2] = dataByte[position + 8];
        bytesRightY[0] = dataByte[position + 13];
        bytesRightY[1] = dataByte[position + 12];
        bytesRightY[2] = dataByte[position + 11];
        right.setX(BytesHelper.bytesToInteger(bytesRightX));
        right.setY(BytesHelper.bytesToInteger(bytesRightY));

        // Device type 120 is looked up as type 101; every other type is passed through unchanged.
        if(deviceType == 120)
            deviceType = 101;

        MatrixInfo info = getInstance().getMatrixInfo(left, right,deviceType);
        // 将底层返回的纸张类型编号转换为MatrixPaperType的值
        switch (info.getPaperType()){
            case 1:info.setPaperType(MatrixPaperType.A4.getValue());break;
            case 2:info.setPaperType(MatrixPaperType.A5.getValue());break;
            case 4:info.setPaperType(MatrixPaperType.DCAMERA.getValue());break;
            case 5:info.setPaperType(MatrixPaperType.SCAMERA.getValue());break;
            // Any other code, such as 3, is kept exactly as the native layer returned it.
            default: break;
        }
        return info;
    }

    /**
     * 纠正方法
     * @param positionInfo 位置信息
     * @param inX x坐标点
     * @param inY y坐标点
     * @param inP 压力值
     * @param inS 状态
     * @return 纠正结果
     */
    public PointResult correctPoint(PositionInfo positionInfo, Integer inX, Integer inY, Integer inP, Integer inS){
        // The Integer arguments are unboxed for the native call, so a null one throws
        // NullPointerException. positionInfo must also have non-null left, right and offset parts.
        return CorrectPoint(matrixInstance,
                positionInfo.getLeftPos().getX(),positionInfo.getLeftPos().getY(),positionInfo.getRightPos().getX(),positionInfo.getRightPos().getY(),
                positionInfo.getOffsetInfo().getOffset_x(),positionInfo.getOffsetInfo().getOffset_y(),positionInfo.getOffsetInfo().getOffset_angle(),positionInfo.getOffsetInfo().getOffset_zoom(),
                inX,inY,inP,inS);
    }

    /**
     * 设置设备尺寸
     * @param width 宽
     * @param height 高
     */
    public void setDeviceSize(int width, int height){
        SetDeviceSize(matrixInstance,width,height);
    }

    /**
     * 设置单点定标的基准点
     * @param matrixX x坐标
     * @param matrixY y坐标
     */
    public void setStandardOnePoint(double matrixX,double matrixY){
        SetStandardOnePoint(matrixInstance,matrixX,matrixY);
    }

    /**
     * 设置双点定标的基准点
     * @param matrixLeftX 左x
     * @param matrixLeftY 左y
     * @param matrixRightX 右X
     * @param matrixRightY 右y
     */
    public void setStandardTwoPoint(double matrixLeftX,double matrixLeftY,double matrixRightX,double matrixRightY){
        // Does nothing once the native handle has been freed.
        if(matrixInstance!=0){
            SetStandardTwoPoint(matrixInstance,matrixLeftX,matrixLeftY,matrixRightX,matrixRightY);
        }
    }

    /**
     * 单点定标时计算纸张偏移
     * @param onePoints 选点的数据
     * @return 偏移信息，无数据时为null
     */
    public OffsetInfo calcuteStandardPointOffset(List<OriginalPosition> onePoints){
        OffsetInfo offsetInfo=null;

        if(onePoints!=null && onePoints.size()>0){
            OriginalPosition[] data=new OriginalPosition[onePoints.size()];
            // The array is sized to the list, so toArray fills it in place before it is passed on.
            onePoints.toArray(data);
            offsetInfo=CalcuteStandardPointOffset(matrixInstance,data);
        }
        return offsetInfo;
    }

    /**
     * 双点定标时计算纸张偏移
     * @param oneVector 第一边选点的数据
     * @param twoVector 第二边选点的数据
     * @return 偏移信息，任一边无数据时为null
     */
    public OffsetInfo calcuteStandardTwoPointOffset(List<OriginalPosition> oneVector,List<OriginalPosition> twoVector){
        OffsetInfo offsetInfo=null;
        // A freed handle also yields null. Each array is sized exactly to its list, so toArray
        // fills and returns that same array. The native call runs only when both lists are
        // non-empty.
        if(matrixInstance!=0){
            OriginalPosition[] data1=null;
            if(oneVector!=null && oneVector.size()>0){
                data1=new OriginalPosition[oneVector.size()];
            }
            OriginalPosition[] data2=null;
            if(twoVector!=null && twoVector.size()>0){
                data2=new OriginalPosition[twoVector.size()];
            }
            if(data2!=null && data1!=null){
                offsetInfo = CalcuteStandardTwoPointOffset(matrixInstance, oneVector.toArray(data1), twoVector.toArray(data2));
            }
        }
        return offsetInfo;
    }

    /**
     * 设置自定义偏移量
     * @param offsetInfo 偏移信息
     */
    public void setCustomOffset(OffsetInfo offsetInfo){
        // A null offset makes this a no-op.
        if(offsetInfo!=null){
            SetCustomOffset(matrixInstance,offsetInfo.getOffset_x(),offsetInfo.getOffset_y(),offsetInfo.getOffset_angle(),offsetInfo.getOffset_zoom());
        }
    }

    /**
     * 定标一点后进行触屏点纠正
     * @param inX x
     * @param inY y
     * @param inP p
     * @param inS s
     * @return point
     */
    public int[] correctPointToOneStandardPoint(int inX,int inY, int inP, int inS){
        // The four values travel in one array that is handed to the native call, and the same
        // array is returned; with no native handle, the input values come back unchanged.
        int[] point={inX,inY,inP,inS};

        if(matrixInstance!=0){
            CorrectPointToOneStandardPoint(matrixInstance, point);
        }
        return point;
    }

    /**
     * 定标两点后进行触屏点纠正
     * @param inX x1
     * @param inY y1
     * @param inP p1
     * @param inS s1
     * @return point
     */
    public int[] correctPointToTwoStandardPoint(int inX,int inY, int inP, int inS){
        // Same array contract as the one-point version, but applied after two-point calibration.
        int[] point={inX,inY,inP,inS};

        if(matrixInstance!=0){
            CorrectPointToTwoStandardPoint(matrixInstance, point);
        }
        return point;
    }

    private native long GetMatrixInstance();
    private native void DestroyInstance(long inst);
    private native int CalcutePointsDistance(int[] x1,int[] y1,int[] x2,int[] y2);
    private native int CalcuteLineDistance(int[] segmentXList,int[] segmentYList,int[] pointXList,int[] pointYList);
    private native MatrixInfo GetMatrixInfo(long inst,OriginalPosition left, OriginalPosition right, int deviceType);
    private native PointResult CorrectPoint(long inst,double posLX,double posLY,double posRX,double posRY,double offsetX,double offsetY,
                                            double offsetAngle,double offsetZoom,int inX,int inY,int inP,int inS);

    private native void SetDeviceSize(long inst,int deviceWidth,int deviceHeight);

    private native void SetStandardOnePoint(long inst,double matrixX,double matrixY);
    private native void SetStandardTwoPoint(long inst,double matrixLeftX,double matrixLeftY,double matrixRightX,double matrixRightY);

    private native OffsetInfo CalcuteStandardPointOffset(long inst,OriginalPosition[] onePoints);
    private native OffsetInfo CalcuteStandardTwoPointOffset(long inst,OriginalPosition[] oneVector,OriginalPosition[] twoVector);

    private native void SetCustomOffset(long inst,double offsetX,double offsetY,double offsetAngle,double offsetZoom);

    private native void CorrectPointToOneStandardPoint(long inst, int[] pInPoint);
    private native void CorrectPointToTwoStandardPoint(long inst, int[] pInPoint);
}
