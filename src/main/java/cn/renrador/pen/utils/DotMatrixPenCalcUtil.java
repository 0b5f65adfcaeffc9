/*
 * Wraps one native matrix-calculation object behind a lazily created, process-wide singleton. The
 * constructor asks the native library for a handle, and each public method forwards that handle,
 * with its own arguments, to a native function. The static block loads the library before any
 * native method can run. destroyInstance frees the handle and clears the singleton, so the next
 * getInstance call builds a new object with a fresh handle.
 */
package cn.renrador.pen.utils;

import android.util.Pair;

import cn.renrador.pen.model.dmpen.DMPenPagePointData;
import cn.renrador.pen.model.dmpen.DMpenPageLogic;
import cn.renrador.pen.model.dmpen.DMpenPagesInfo;
import cn.renrador.pen.model.dmpen.DMpenValueUnits;
import cn.renrador.pen.model.matrix.MatrixDecodeType;

/**
 * 计算单例
 */

public class DotMatrixPenCalcUtil {

    static{
        System.loadLibrary("RobotPoint_lib");
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DotMatrixPenCalcUtil instance = null;
    /**
     * Handle returned by CreateInstance; it is passed as the first argument to each native call
     * below.
     */
    private long matrixInstance = 0;

    /**
     * 获取单例
     * @return 矩阵计算工具
     */
    public static DotMatrixPenCalcUtil getInstance(){
        if (instance== null){
            synchronized (DotMatrixPenCalcUtil.class) {
                if (instance==null) {
                    instance = new DotMatrixPenCalcUtil();
                }

            }
        }
        return instance;
    }

    /**
     * 释放单例
     */
    public void destroyInstance() {
        // Locks the same class monitor as getInstance, so creation and release cannot interleave.
        synchronized (DotMatrixPenCalcUtil.class) {
            if (instance != null) {
                // Releases the native object held by this instance; clearing instance afterward
                // makes getInstance create a new one.
                ReleaseInstance(matrixInstance);
                instance = null;
            }
        }
    }

    private DotMatrixPenCalcUtil(){
        matrixInstance = CreateInstance();
    }

    /**
     * 设置是否解析RbtA5纸张
     * @param parse 是否解析
     */
    public void setParseRbtA5(boolean parse) {
        SetParseRbtA5(matrixInstance, parse);
    }

    /**
     * 计算页码
     * @param mx 矩阵坐标点x
     * @param my 矩阵坐标点y
     * @param pageLogic 页码规则
     * @param decodeType 数据解码类型
     * @return 页码信息
     */
    public DMPenPagePointData parseMatrixPage(double mx,double my, DMpenPageLogic pageLogic, MatrixDecodeType decodeType) {
        return  ParseMatrixPage(matrixInstance, mx, my, pageLogic, decodeType);
    }

    /**
     * 计算自定义页码
     * @param mx 矩阵坐标点x
     * @param my 矩阵坐标点y
     * @param pageInfo 自定义页码信息
     * @return 页码信息
     */
    public DMPenPagePointData parseMatrixCustomPage(double mx,double my, DMpenPagesInfo pageInfo) {
        return ParseMatrixCustomPage(matrixInstance, mx, my, pageInfo);
    }

    /**
     * 转换普通坐标
     * @param x 点x
     * @param y 点y
     * @param opts 解码方式
     * @param inUnit 输入
     * @param outUnit 输出
     * @return 转化后的点坐标
     */
    public Pair<Double,Double> convertPointUnits(double x, double y, MatrixDecodeType opts, DMpenValueUnits inUnit, DMpenValueUnits outUnit) {
        double[] pos = ConvertPointUnits(matrixInstance, x, y, opts, inUnit, outUnit);
        // The native result is read as a two-element array, with x at index 0 and y at index 1.
        return new Pair<>(pos[0],pos[1]);
    }

    private  native long CreateInstance();
    private native void ReleaseInstance(long instance);

    private native DMPenPagePointData ParseMatrixPage(long instance,double mx,double my,DMpenPageLogic logic,MatrixDecodeType decodeType);
    private native DMPenPagePointData ParseMatrixCustomPage(long instance,double x, double y, DMpenPagesInfo pageInfo);
    private native void SetParseRbtA5(long instance, boolean parse);
    private native double[] ConvertPointUnits(long instance, double x, double y, MatrixDecodeType opts, DMpenValueUnits inUnit, DMpenValueUnits outUnit);
}
