/*
 * Decodes a buffer of fixed-length dot-matrix pen records on its own thread, smooths the points
 * through RbtBezierAdapter and groups the results into page blocks. run() first splits off
 * trailing records that begin a stroke and hands them back through onSurplusMatrixData. It then
 * parses each remaining record into coordinates, two 12-bit values and a pressure, converts the
 * coordinates to physical units and feeds them to the Bezier tool. The tool calls back into
 * PointSink, whose two PageBlockBuilder instances collect origin and smoothed points into trails
 * and blocks keyed by paper type and page. When all input is consumed, the collected blocks are
 * reported through onHandlerMatrixDataComplete (origin first, then smoothed when isOptimal is set)
 * and the Bezier tool is destroyed.
 */
package cn.renrador.pen.handler;

import android.util.Pair;

import cn.renrador.model.entity.note.BlockEntity;
import cn.renrador.model.entity.note.PointEntity;
import cn.renrador.model.entity.note.TrailsEntity;
import cn.renrador.pen.model.dmpen.DMPenPagePointData;
import cn.renrador.pen.model.dmpen.DMpenPageLogic;
import cn.renrador.pen.model.dmpen.DMpenPagesInfo;
import cn.renrador.pen.model.dmpen.DMpenValueUnits;
import cn.renrador.pen.model.matrix.MatrixBlockInfo;
import cn.renrador.pen.model.matrix.MatrixDecodeType;
import cn.renrador.pen.model.matrix.MatrixPaperType;
import cn.renrador.pen.utils.DotMatrixPenCalcUtil;
import cn.renrador.views.adapter.BezierPointCallback;
import cn.renrador.views.adapter.RbtBezierAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 点阵数据优化任务
 * </pre>
 *
 */

public class SmoothMatrixDataTask extends Thread {

    public final String TAG = SmoothMatrixDataTask.class.getSimpleName();

    /**
     * Whole input, read as consecutive records of mDataInfo.getDataLen() bytes; run() only decodes
     * it when its length is a positive multiple of that size.
     */
    private final byte[] mData;

    /**
     * Supplies the record length, the block number passed back in every callback and the Date used
     * as the start time of created blocks.
     */
    private final MatrixBlockInfo mDataInfo;

    private final SmoothMatrixDataCallback mCallback;

    /**
     * Receives the Bezier tool's output; it is created before mBezierTool because the tool is
     * built around it.
     */
    private final PointSink pointOutput;

    /**
     * When true, smoothed points are collected and reported as a second result, and the Bezier
     * tool's origin-point callback is switched off (see setIsOptimal).
     */
    private boolean isOptimal;

    /**
     * When false, no page lookup is done and every point goes to one block with page number 0 and
     * the ORIGINAL block id.
     */
    private boolean isPointToPaged = true;
    /**
     * Default width, applied to the Bezier tool in the constructor together with an end width of
     * half of it.
     */
    private float mPenWidth = 40.0f;

    /**
     * Page layout used by parseMatrixPage when no custom page set is given.
     */
    private DMpenPageLogic mPageLogic = DMpenPageLogic.PRESET;
    // 自定义纸张组
    private DMpenPagesInfo mCustomPagesInfo = null;

    /**
     * Both methods are called from run(), on this task's own thread.
     */
    public interface SmoothMatrixDataCallback{
        /**
         * Called once with origin blocks (isOptimal false) and, if smoothing is on, once more with
         * smoothed blocks (isOptimal true); block order follows HashMap iteration, so it is not
         * defined.
         */
        void onHandlerMatrixDataComplete(int blockNum
                , List<BlockEntity> blocks
                , boolean isOptimal);
        /**
         * Receives the trailing records held back from decoding, or the whole buffer if every
         * record starts a stroke; only called when such records exist.
         */
        void onSurplusMatrixData(int blockNum , byte[] buff);
    }

    private RbtBezierAdapter mBezierTool = null;
    /**
     * Decode type of the most recent record given to the Bezier tool; PointSink reads it to
     * convert points back to matrix units, so it must match the points being emitted.
     */
    private MatrixDecodeType mDecodeType = null;

    /**
     * Decode type applied to records of kind 3; kind 1 records always use TypeA.
     */
    private MatrixDecodeType mOid4DecodeType = MatrixDecodeType.TypeB;

    /**
     * The setters below write plain fields that run() reads, so they should be called before
     * start(); Thread.start makes those writes visible to the new thread.
     */
    public SmoothMatrixDataTask(byte[] data, MatrixBlockInfo info, SmoothMatrixDataCallback callback){
        mData = data;
        mDataInfo = info;
        mCallback = callback;
        pointOutput = new PointSink(info);

        mBezierTool =  new RbtBezierAdapter(pointOutput);
        mBezierTool.setPointMaxPressure(1023);
        mBezierTool.setPenWidth(mPenWidth);
        mBezierTool.setEndWidth(mPenWidth * 0.5f);
    }

    /**
     * Origin-point callbacks are enabled only when smoothing is off; onOutputPoint also returns
     * early unless this is true.
     */
    public void setIsOptimal(boolean optimal) {
        isOptimal = optimal;
        mBezierTool.openOriginPointCallback(!optimal);
    }

    /**
     * Only updates the Bezier tool when isOptimal is already true, so call setIsOptimal(true)
     * first; otherwise the stored width has no effect and the tool keeps the constructor's 40 and
     * 20.
     */
    public void setmPenWidth(float mPenWidth) {
        this.mPenWidth = mPenWidth;
        if (isOptimal && mBezierTool!=null) {
            mBezierTool.setPenWidth(mPenWidth);
            mBezierTool.setEndWidth(mPenWidth * 0.5f);
        }
    }

    public void setOid4DecodeType(MatrixDecodeType oid4DecodeType) {
        mOid4DecodeType = oid4DecodeType;
    }

    /**
     * 设置是否根据logic转换点信息到block, 默认使用
     */
    public void setPointToPaged(boolean pointToPaged) {
        isPointToPaged = pointToPaged;
    }

    public void setPageLogic(DMpenPageLogic logic) {
        this.mPageLogic = logic;
    }

    /**
     * A non-null set takes precedence over mPageLogic when points are mapped to pages.
     */
    public void setCustomPagesInfo(DMpenPagesInfo customInfo) {
        this.mCustomPagesInfo = customInfo;
    }

    public void setPointSimilarDensity(double density) {
        this.mBezierTool.setPointSimilarDensity(density);
    }

	/**
	 * Runs the whole job once: splits off surplus records, decodes the rest, flushes the Bezier
	 * tool and both builders, reports results, then destroys the tool, which is not usable
	 * afterwards.
	 */
	@Override
	public void run() {
	    byte[] blockBuffer = mData;
	    byte[] unBlockBuffer = null;
	    // Null, empty or misaligned input skips decoding entirely, but the Bezier tool is still
	    // flushed and the completion callbacks still fire with whatever the builders collected.
	    if (blockBuffer != null && blockBuffer.length > 0 && blockBuffer.length % mDataInfo.getDataLen() == 0){
	        // 去掉末尾未结束包
	        if((blockBuffer[blockBuffer.length - mDataInfo.getDataLen() + 1] & 0xff) == 1){
                // The last record's second byte is 1, which the decode loop maps to state 0x11,
                // the state that opens a new trail. Walk back from the second-to-last record while
                // records also have that byte set; pos ends at the first record of this trailing
                // run. Example: with 16-byte records, a 64-byte buffer, records 2 and 3 set and
                // record 1 not, pos goes 32 (set), then 16 (not set), is moved back to 32, so 32
                // bytes are decoded and 32 held back.
                int pos = blockBuffer.length;
	            int step = mDataInfo.getDataLen() * 2;
                while((pos -= step) >= 0){
                    if ((blockBuffer[pos + 1] & 0xff) != 1) {
                        pos += mDataInfo.getDataLen();
                        break;
                    }
                    step = mDataInfo.getDataLen();
                }
                // pos ends at or below 0 only when every record, including the first, starts a
                // stroke (a single-record buffer included); then the whole buffer is held back.
                if(pos <= 0){
                    // 全部都不是数据包
                    unBlockBuffer = blockBuffer;
                    blockBuffer = null;
                }else {
                    unBlockBuffer = Arrays.copyOfRange(blockBuffer, pos, blockBuffer.length);
                    blockBuffer = Arrays.copyOfRange(blockBuffer, 0, pos);
                }
                if(mCallback != null){
                    mCallback.onSurplusMatrixData(mDataInfo.getBlockNum(), unBlockBuffer);
                }

            }

	        // Compares against mData.length, so this branch is taken only when nothing was left to
	        // decode; blockBuffer is null in that case.
	        if(unBlockBuffer != null && unBlockBuffer.length == mData.length){
                // 全部是未开始包，等待处理
            }else{
                Pair<Double, Double> pair;
                byte cType; //  控制点类型
                // Record layout: byte 0 is the record kind (1 or 3, others skipped) and byte 1 the
                // control type (3 skipped, 1 mapped to 0x11, 2 to 0x10, other values passed on
                // unchanged).
                for (int i = 0; i < blockBuffer.length / mDataInfo.getDataLen(); i++) {
                    int pos = i * mDataInfo.getDataLen();
                    if ((blockBuffer[pos] & 0xff) != 1 && (blockBuffer[pos] & 0xff) != 3) continue;

                    cType = blockBuffer[pos + 1];
                    if ((cType & 0xff) == 3) continue;
                    if ((cType & 0xff) == 1) cType = 0x11;
                    if ((cType & 0xff) == 2) cType = 0x10;
                    int ix, iy, iv, r, pressure;
                    MatrixDecodeType type;
                    if ((blockBuffer[pos] & 0xff) == 1) {
                        // Kind 1: x and y are 24-bit little-endian values in bytes 2-4 and 5-7.
                        // For example bytes 0x10, 0x20, 0x03 give 0x032010 = 204816, which becomes
                        // 1600.125 after the division by 128 below.
                        ix = (blockBuffer[pos+4] & 0xff) << 16
                                | (blockBuffer[pos+3] & 0xff) << 8
                                | (blockBuffer[pos+2] & 0xff);

                        iy = (blockBuffer[pos+7] & 0xff) << 16
                                | (blockBuffer[pos+6] & 0xff) << 8
                                | (blockBuffer[pos+5] & 0xff);

                        // The two 12-bit values share byte 9: iv puts its low nibble above byte 8,
                        // r puts its high nibble below byte 10. Bytes 8-10 of 0x34, 0xA2, 0x05
                        // give iv = 0x234 = 564 and r = 0x05A = 90.
                        iv = (blockBuffer[pos + 9] & 0x0f) << 8 | (blockBuffer[pos + 8] & 0xff);

                        r =  (blockBuffer[pos + 10] & 0xff) << 4 | (blockBuffer[pos + 9] & 0xf0) >> 4;

                        // 压力信息
                        pressure = (blockBuffer[pos + 12] & 0xff) << 8 | (blockBuffer[pos + 11] & 0xff);

                        type = MatrixDecodeType.TypeA;
                    }else{
                        // Kind 3: x and y are 32-bit little-endian values in bytes 2-5 and 6-9, so
                        // a top byte of 0x80 or more makes them negative; the other fields sit two
                        // bytes later than in kind 1.
                        ix = (blockBuffer[pos+5] & 0xff) << 24
                                | (blockBuffer[pos+4] & 0xff) << 16
                                | (blockBuffer[pos+3] & 0xff) << 8
                                | (blockBuffer[pos+2] & 0xff);

                        iy = (blockBuffer[pos+9] & 0xff) << 24
                                | (blockBuffer[pos+8] & 0xff) << 16
                                | (blockBuffer[pos+7] & 0xff) << 8
                                | (blockBuffer[pos+6] & 0xff);

                        iv = (blockBuffer[pos + 11] & 0x0f) << 8 | (blockBuffer[pos + 10] & 0xff);

                        r =  (blockBuffer[pos + 12] & 0xff) << 4 | (blockBuffer[pos + 11] & 0xf0) >> 4;

                        // 压力信息
                        pressure = (blockBuffer[pos + 14] & 0xff) << 8 | (blockBuffer[pos + 13] & 0xff);

                        type = mOid4DecodeType;
                    }

                    // Coordinates are divided by 128 before the matrix-to-physics conversion for
                    // the record's decode type.
                    pair = DotMatrixPenCalcUtil.getInstance().convertPointUnits(ix / 128d, iy / 128d
                            , type, DMpenValueUnits.MATRIX, DMpenValueUnits.PHYSICS);

                    // A change of decode type flushes the tool before mDecodeType is updated, so
                    // any points it emits through PointSink, which converts with mDecodeType, use
                    // the type they were decoded with.
                    if(mDecodeType != null && type != mDecodeType){
                        mBezierTool.outAllPoints();
                    }
                    mDecodeType = type;
                    mBezierTool.inOriginPoint(pair.first, pair.second, r, cType, iv, pressure);
                }
            }
        }

        // Emits the points still held by the tool so they reach the builders before results are
        // collected.
        mBezierTool.outAllPoints();
        if(mCallback != null){
            // The last trail is only attached to its block by flushTrail, so without this call it
            // would be missing from the result.
            pointOutput.originBuilder.flushTrail();
            ArrayList<BlockEntity> blockL = new ArrayList<>(pointOutput.originBuilder.blocksByKey.values());
            mCallback.onHandlerMatrixDataComplete(mDataInfo.getBlockNum(), blockL, false);
        }

        // The optimal builder only receives points when isOptimal is true, since onOutputPoint
        // returns early otherwise.
        if(isOptimal && mCallback != null){
            pointOutput.optimalBuilder.flushTrail();
            ArrayList<BlockEntity> blockL = new ArrayList<>(pointOutput.optimalBuilder.blocksByKey.values());
            mCallback.onHandlerMatrixDataComplete(mDataInfo.getBlockNum(), blockL, true);
        }

        if (mBezierTool != null) {
            mBezierTool.destroy();
        }
	}

    /**
     * Turns the tool's output into BlockEntity objects: originBuilder collects origin points and
     * optimalBuilder smoothed points, each independently but with the same trail and page-mapping
     * rules.
     */
    private class PointSink implements BezierPointCallback {

        PageBlockBuilder optimalBuilder = null;
        PageBlockBuilder originBuilder = null;

        PointSink(MatrixBlockInfo info){
            // Both builders get info.getDate(); originBuilder moves its Date forward by changing
            // that object in place.
            optimalBuilder = new PageBlockBuilder(info.getDate());
            originBuilder = new PageBlockBuilder(info.getDate());
        }


        /**
         * Tracks the block and trail being filled. A trail is added to its block only when
         * flushed, and blocks are stored under blockId:pageNumber, so points that return to an
         * earlier page reuse its block.
         */
        private class PageBlockBuilder {

            private BlockEntity currentBlock = null;

            private TrailsEntity currentTrail = null;

            private PointEntity currentPoint;

            private Date startDate;

            /**
             * Stays false until the first point with state 0x11, so points before a stroke start
             * are dropped.
             */
            private boolean started = false;

            /**
             * 上一个点的状态，用于判断新笔迹的开始
             * */
            private int lastState = 0;

            HashMap<String, BlockEntity> blocksByKey = new HashMap<>();

            PageBlockBuilder(Date startDate){
                this.startDate = startDate;
            }

            /**
             * If no block is current, the trail is discarded.
             */
            void flushTrail(){
                if(currentTrail != null){
                    if(currentBlock != null){
                        currentBlock.addTrail(currentTrail);
                    }
                    currentTrail = null;
                }
            }

            /**
             * Leaves currentBlock null when no block has that key; the caller then creates one
             * with newBlock.
             */
            void selectBlock(String blockKey){
                currentBlock = blocksByKey.get(blockKey);
            }

            /**
             * currentTrail must be non-null, and both callers create it first. The pressure
             * argument is stored as the point's width.
             */
            void addPoint(double x, double y, int state, double pressure, double speed, int timeMillis){
                currentPoint = new PointEntity();
                currentPoint.setX(x);
                currentPoint.setY(y);
                currentPoint.setState(state);
                currentPoint.setWidth((float)pressure);
                currentPoint.setSpeed((float)speed);
                currentPoint.setTime(timeMillis);
                currentTrail.addTrail(currentPoint);

                this.lastState = state;
            }

            /**
             * Creation time is the builder's Date at this moment, so for originBuilder it includes
             * all time added so far.
             */
            void newBlock(long pageNumber, int blockId) {
                currentBlock = new BlockEntity();
                currentBlock.setPageNumber(pageNumber);
                currentBlock.setBlockId(String.valueOf(blockId));

                currentBlock.setCreateTime(startDate.getTime());

                // Blocks are keyed "blockId:pageNumber". The entity holds the blockId as a string.
                blocksByKey.put(blockId+":"+pageNumber, currentBlock);
            }

            /**
             * Both getters require currentBlock to be non-null.
             */
            Long getPageNumber(){
                return currentBlock.getPageNumber();
            }

            String getBlockId(){
                return currentBlock.getBlockId();
            }

            /**
             * Adds timeAdjust milliseconds to the Date in place.
             */
            void advanceTime(int timeAdjust){
                startDate.setTime(startDate.getTime() + timeAdjust);
            }

        }

        /**
         * Time is advanced before the started check, so the time values of skipped leading points
         * still count toward the creation time of later blocks.
         */
        @Override
        public void onOutputOriginPoint(double x, double y, double pressure, int state, int angle, int time) {
            PageBlockBuilder pageBuilder = originBuilder;

            pageBuilder.advanceTime(time);
            if (!pageBuilder.started && state != 0x11) {
                return;
            }

            pageBuilder.started = true;

            // A 0x11 after any other state closes the current trail and starts a new one; a run of
            // 0x11 points stays in one trail.
            if (state==0x11 && pageBuilder.lastState != state) {
                pageBuilder.flushTrail();
            }
            long pageNumber = 0;
            // 使用原始块
            int blockId = MatrixPaperType.ORIGINAL.getValue();
            // Converts back to matrix units, looks up the page (the custom set first, else
            // mPageLogic), then converts the returned page-relative position to physical units;
            // any paper not listed maps to CUSTOM.
            if (isPointToPaged) {
                Pair<Double, Double> pair = DotMatrixPenCalcUtil.getInstance().convertPointUnits(x, y
                        , mDecodeType, DMpenValueUnits.PHYSICS, DMpenValueUnits.MATRIX);
                double page_x = pair.first;
                double page_y = pair.second;
                DMPenPagePointData pageInfo = null;
                if (mCustomPagesInfo != null) {
                    pageInfo = DotMatrixPenCalcUtil.getInstance().parseMatrixCustomPage(page_x, page_y, mCustomPagesInfo);
                } else {
                    pageInfo = DotMatrixPenCalcUtil.getInstance().parseMatrixPage(page_x, page_y, mPageLogic, mDecodeType);
                }
                pair = DotMatrixPenCalcUtil.getInstance().convertPointUnits(pageInfo.getX(), pageInfo.getY()
                        , mDecodeType, DMpenValueUnits.MATRIX, DMpenValueUnits.PHYSICS);
                x = pair.first;
                y = pair.second;
                pageNumber = pageInfo.getPageNumber();
                switch (pageInfo.getPaper()) {
                    case A3:
                        blockId = MatrixPaperType.A3.getValue();
                        break;
                    case A4:
                        blockId = MatrixPaperType.A4.getValue();
                        break;
                    case A5:
                        blockId = MatrixPaperType.A5.getValue();
                        break;
                    case RBT_A5:
                        blockId = MatrixPaperType.ROBOT_A5.getValue();
                        break;
                    case B5:
                        blockId = MatrixPaperType.B5.getValue();
                        break;
                    default:
                        blockId = MatrixPaperType.CUSTOM.getValue();
                        break;
                }

                // A point moves to another block only when its page or paper differs and its state
                // is not 0; points with state 0 stay in the current block. The trail is flushed
                // into the old block before switching.
                if (pageBuilder.currentBlock != null) {
                    if ((pageBuilder.getPageNumber() != pageNumber || !pageBuilder.getBlockId().equals(String.valueOf(blockId)))
                            && state != 0) {
                        pageBuilder.flushTrail();
                        pageBuilder.selectBlock(blockId + ":" + pageNumber);
                    }
                }
            }

            // Trails and blocks are created here on demand: for the first point, after a flush,
            // and when the selected key had no block.
            if (pageBuilder.currentTrail == null) {
                pageBuilder.currentTrail = new TrailsEntity();
            }
            if (pageBuilder.currentBlock == null) {
                pageBuilder.newBlock(pageNumber, blockId);
            }

            // The angle value goes into the point's speed field and the time value into its time
            // field.
            pageBuilder.addPoint(x, y, state, pressure, angle, time);

        }

        /**
         * Repeated-point counts are ignored.
         */
        @Override
        public void onRepeatedPointCount(int count) {

        }

        /**
         * Smoothed points follow the same trail and page rules as onOutputOriginPoint, but this
         * method never advances time and stores every point with time 0.
         */
        @Override
        public void onOutputPoint(double x, double y, double width, double speed, int state) {
            if (!isOptimal) return;

            PageBlockBuilder pageBuilder = optimalBuilder;

            if (!pageBuilder.started && state != 0x11) {
                return;
            }

            pageBuilder.started = true;

            if (state==0x11 && pageBuilder.lastState != state) {
                pageBuilder.flushTrail();
            }
            long pageNumber = 0;
            // 使用原始块
            int blockId = MatrixPaperType.ORIGINAL.getValue();
            if (isPointToPaged) {
                Pair<Double, Double> pair = DotMatrixPenCalcUtil.getInstance().convertPointUnits(x, y
                        , mDecodeType, DMpenValueUnits.PHYSICS, DMpenValueUnits.MATRIX);
                double page_x = pair.first;
                double page_y = pair.second;
                DMPenPagePointData pageInfo = null;
                if (mCustomPagesInfo != null) {
                    pageInfo = DotMatrixPenCalcUtil.getInstance().parseMatrixCustomPage(page_x, page_y, mCustomPagesInfo);
                } else {
                    pageInfo = DotMatrixPenCalcUtil.getInstance().parseMatrixPage(page_x, page_y, mPageLogic, mDecodeType);
                }
                pair = DotMatrixPenCalcUtil.getInstance().convertPointUnits(pageInfo.getX(), pageInfo.getY()
                        , mDecodeType, DMpenValueUnits.MATRIX, DMpenValueUnits.PHYSICS);
                x = pair.first;
                y = pair.second;
                pageNumber = pageInfo.getPageNumber();
                switch (pageInfo.getPaper()) {
                    case A3:
                        blockId = MatrixPaperType.A3.getValue();
                        break;
                    case A4:
                        blockId = MatrixPaperType.A4.getValue();
                        break;
                    case A5:
                        blockId = MatrixPaperType.A5.getValue();
                        break;
                    case RBT_A5:
                        blockId = MatrixPaperType.ROBOT_A5.getValue();
                        break;
                    case B5:
                        blockId = MatrixPaperType.B5.getValue();
                        break;
                    default:
                        blockId = MatrixPaperType.CUSTOM.getValue();
                        break;
                }

                if (pageBuilder.currentBlock != null) {
                    if ((pageBuilder.getPageNumber() != pageNumber || !pageBuilder.getBlockId().equals(String.valueOf(blockId)))
                            && state != 0) {
                        pageBuilder.flushTrail();
                        pageBuilder.selectBlock(blockId + ":" + pageNumber);
                    }
                }
            }

            if (pageBuilder.currentTrail == null) {
                pageBuilder.currentTrail = new TrailsEntity();
            }
            if (pageBuilder.currentBlock == null) {
                pageBuilder.newBlock(pageNumber, blockId);
            }

            pageBuilder.addPoint(x, y, state, (float)width, (float)speed, 0);

        }
    }

}
