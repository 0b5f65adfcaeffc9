/*
 * Turns each raw matrix point from the pen into physical coordinates tagged with a page number and
 * paper type, then can hold back points that jump to another page until enough of them agree. No
 * point is accepted until setDecodeType has been called, and a stroke is only picked up from a
 * state-17 point; clean resets both conditions, so later points are dropped until they hold again.
 * Page parsing and unit conversion are done by the shared DotMatrixPenCalcUtil singleton. Fly-page
 * filtering keeps a target page and a small cache of points from one other page, and both persist
 * across calls.
 */
package cn.renrador.pen.utils;

import android.util.Pair;

import cn.renrador.pen.model.RobotDMPoint;
import cn.renrador.pen.model.dmpen.DMPenPagePointData;
import cn.renrador.pen.model.dmpen.DMpenPageLogic;
import cn.renrador.pen.model.dmpen.DMpenPagesInfo;
import cn.renrador.pen.model.dmpen.DMpenValueUnits;
import cn.renrador.pen.model.matrix.MatrixDecodeType;
import cn.renrador.pen.model.matrix.MatrixPaperType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 计算矩阵坐标的页码，并过滤飞页点<Br>
 * 与目标页码不一致的点先缓存，连续缓存满MAX_CACHE_CAPITAL个同页点后才切换目标页码
 */
public class CalcMatrixPageUtil {
    public CalcMatrixPageUtil(){}

    private DMpenPageLogic mPageLogic = DMpenPageLogic.PRESET;
    private MatrixDecodeType mDecodeType;
    private boolean isMatrixPointToPaged = true; // 是否开启矩阵点按页分页
    private DMpenPagesInfo mCustomPagesInfo = null; // 自定义页面信息
    /**
     * Set by the first state-17 point that gets past the decode-type check; until then every point
     * in another state is ignored.
     */
    private boolean mIsBeginning;
    private boolean isSetDecodeType = false;

    /**
     * When false, calcMatrixPage returns each converted point at once, and the target and cache
     * fields below are never touched.
     */
    private boolean isFilterFlyPage = true;

    /**
     * Every point held here belongs to the page in cachePageIndex and cachePageType; both stay -1
     * until the first off-target point arrives.
     */
    private List<RobotDMPoint> dotCacheList = new ArrayList<>();
    private long cachePageIndex = -1;
    private int cachePageType = -1;

    /**
     * Both stay -1 until the first state-17 point that reaches filtering sets them.
     */
    private long targetPageIndex = -1;
    private int targetPageType = -1;
    private final int MAX_CACHE_CAPITAL = 6;

    /**
     * 计算矩阵坐标的页码
     * @param point 矩阵点，坐标会被转换为物理坐标
     * @return
     * Pair<Pair<页码,页码类型>,Pair<点数,转换后的点信息>>
     * 点被缓存或被忽略时返回null
     */
    public Pair<Pair<Long,Integer>,Pair<Integer,List<RobotDMPoint>>> calcMatrixPage(RobotDMPoint point) {
        // The first check drops points until a stroke has begun with state 17. The second runs
        // before mIsBeginning is set, so a state-17 point that arrives without a decode type does
        // not start a stroke.
        if(point.state != 17 && !mIsBeginning) return null;
        if(!isSetDecodeType) return null;
        long page = 0;
        int pageType;
        mIsBeginning = true;
        DMPenPagePointData pageData;
        // With paging on, the native layer maps the matrix position to a page and a position
        // within it. Custom page info is used when present; otherwise the preset page logic and
        // decode type are used. The position within the page is then converted from matrix to
        // physical units.
        if (isMatrixPointToPaged) {
            if (mCustomPagesInfo != null) {
                pageData = DotMatrixPenCalcUtil.getInstance().
                        parseMatrixCustomPage(point.dx, point.dy, mCustomPagesInfo);
            } else {
                pageData = DotMatrixPenCalcUtil.getInstance().
                        parseMatrixPage(point.dx, point.dy,
                                mPageLogic, mDecodeType);
            }

            Pair<Double, Double> pos = DotMatrixPenCalcUtil.getInstance().
                    convertPointUnits(
                            pageData.getX(),
                            pageData.getY(),
                            mDecodeType,
                            DMpenValueUnits.MATRIX,
                            DMpenValueUnits.PHYSICS);
            // The caller's point object is changed in place, so anyone holding it sees physical
            // coordinates afterward.
            point.dx = pos.first;
            point.dy = pos.second;

            page = pageData.getPageNumber();
            switch (pageData.getPaper()) {
                case A3:
                    pageType = MatrixPaperType.A3.getValue();
                    break;
                case A4:
                    pageType = MatrixPaperType.A4.getValue();
                    break;
                case A5:
                    pageType = MatrixPaperType.A5.getValue();
                    break;
                case B5:
                    pageType = MatrixPaperType.B5.getValue();
                    break;
                case RBT_A5:
                    pageType = MatrixPaperType.ROBOT_A5.getValue();
                    break;
                // Paper kinds not named above are reported as CUSTOM.
                default:
                    pageType = MatrixPaperType.CUSTOM.getValue();
                    break;
            }

        } else {
            // Without paging the raw position is only converted; page stays 0 and the type is
            // ORIGINAL.
            Pair<Double, Double> pos = DotMatrixPenCalcUtil.getInstance().
                    convertPointUnits(
                            point.dx,
                            point.dy,
                            mDecodeType,
                            DMpenValueUnits.MATRIX,
                            DMpenValueUnits.PHYSICS);
            point.dx = pos.first;
            point.dy = pos.second;
            pageType = MatrixPaperType.ORIGINAL.getValue();
        }

        // Unfiltered: the point is stamped with its own page and returned alone, with a count of
        // 1.
        if(!isFilterFlyPage) {
            point.page = page;
            point.latticeType = pageType;
            return new Pair<Pair<Long, Integer>, Pair<Integer, List<RobotDMPoint>>>(new Pair<>(page, pageType),new Pair<Integer, List<RobotDMPoint>>(1 , Arrays.asList(point)));
        }

        // Only a state-17 point carries its own decoded page. Points in state 16 or 0 inherit the
        // current target, so they always count as on-target and can never trigger a page switch.
        // Points in any other state keep whatever page they already had.
        if(point.state == 17) {
            point.page = page;
            point.latticeType = pageType;
        }else if(point.state == 16 || point.state == 0){
            point.page = targetPageIndex;
            point.latticeType = targetPageType;
        }

        // A cache that filled on the previous call, and whose points were returned then, is
        // emptied before this point is handled.
        if(dotCacheList.size() == MAX_CACHE_CAPITAL){
            dotCacheList.clear();
        }

        // The first state-17 point seen while filtering becomes the target.
        if (targetPageIndex == -1 && targetPageType == -1) {
            if(point.state == 17) {
                targetPageIndex = point.page;
                targetPageType = point.latticeType;
            }
        }
        if(point.page == targetPageIndex && point.latticeType == targetPageType) {  //与目标页码一致的点
            // A stroke that continues on the target page discards a partly filled cache, so
            // earlier stray points are never returned.
            if((point.state == 16 || point.state == 0) && dotCacheList.size()>0){ //与目标页码一致的点，如果有未满的缓存，则清除
                dotCacheList.clear();
            }
            return new Pair<Pair<Long, Integer>, Pair<Integer, List<RobotDMPoint>>>(new Pair<>(page, pageType),new Pair<Integer, List<RobotDMPoint>>(1 , Arrays.asList(point)));
        } else {
            if(cachePageIndex == -1 && cachePageType == -1 && dotCacheList.size() == 0) { // 第一次出现非目标页码的点，添加进缓存集合
                cachePageIndex = point.page;
                cachePageType = point.latticeType;
                dotCacheList.add(point);
            }else if(dotCacheList.size()<MAX_CACHE_CAPITAL) {
                if(point.page == cachePageIndex && point.latticeType == cachePageType) {
                    dotCacheList.add(point);
                    if(dotCacheList.size() == MAX_CACHE_CAPITAL){
                        targetPageIndex = cachePageIndex;
                        targetPageType = cachePageType;
                        return new Pair<Pair<Long, Integer>, Pair<Integer, List<RobotDMPoint>>>(new Pair<>(page, pageType),new Pair<Integer, List<RobotDMPoint>>(dotCacheList.size() , dotCacheList));
                    }
                }else{
                    dotCacheList.clear();
                    dotCacheList.add(point);
                    cachePageIndex = point.page;
                    cachePageType = point.latticeType;
                }
            }

        }
        // Points that are cached, or later dropped when the cache restarts, yield null here.
        return null;
    }

    public boolean isMatrixPointToPaged() {
        return isMatrixPointToPaged;
    }

    public void setMatrixPointToPaged(boolean matrixPointToPaged) {
        isMatrixPointToPaged = matrixPointToPaged;
    }

    public DMpenPagesInfo getCustomPagesInfo() {
        return mCustomPagesInfo;
    }

    public void setCustomPagesInfo(DMpenPagesInfo customPagesInfo) {
        mCustomPagesInfo =  customPagesInfo;
    }

    public DMpenPageLogic getPageLogic() {
        return mPageLogic;
    }

    public void setPageLogic(DMpenPageLogic pageLogic) {
        mPageLogic = pageLogic;
    }

    public MatrixDecodeType getDecodeType() {
        return mDecodeType;
    }

    /**
     * Must be called before calcMatrixPage accepts any point.
     */
    public void setDecodeType(MatrixDecodeType decodeType) {
        isSetDecodeType = true;
        mDecodeType = decodeType;
    }

    /**
     * Makes calcMatrixPage drop points again until setDecodeType is called and a state-17 point
     * arrives. The target page, the cache and the other settings are kept.
     */
    public void clean(){
        isSetDecodeType = false;
        mIsBeginning = false;
    }

    public void setFilterFlyPage(boolean filterFlyPage) {
        isFilterFlyPage = filterFlyPage;
    }
}
