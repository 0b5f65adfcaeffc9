/*
 * Builds a drawing board view on top of DrawPanel by attaching a history and nine tool modules
 * under fixed ids 0 to 8, then exposes them through id lookup, tool selection and pass-through
 * setters for pen, eraser, panel, transform and crop settings. It also saves and loads the board.
 * store serializes the size, colors, background image data and the History object into a temporary
 * file, then copies that file to the target. restore reads the same fields back in the same order,
 * rebinds the history with its listener and redraws. Both persistence methods are synchronized on
 * the board instance, so a save and a load cannot interleave.
 */
package com.smart.edu.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.smart.edu.whiteboard.core.DrawPanel;
import com.smart.edu.whiteboard.core.History;
import com.smart.edu.whiteboard.core.SubModule;
import com.smart.edu.whiteboard.modules.CropModule;
import com.smart.edu.whiteboard.modules.EraserModule;
import com.smart.edu.whiteboard.modules.NoneModule;
import com.smart.edu.whiteboard.modules.PanelTransformModule;
import com.smart.edu.whiteboard.modules.PenModule;
import com.smart.edu.whiteboard.modules.PictureModule;
import com.smart.edu.whiteboard.modules.PtPenModule;
import com.smart.edu.whiteboard.modules.TextModule;
import com.smart.edu.whiteboard.modules.TransformModule;
import com.smart.edu.whiteboard.modules.eraser.EraserParams;
import com.smart.edu.whiteboard.modules.pen.PenParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 白板类
 */
public class WhiteBoard extends DrawPanel {

    /**
     * Random identifier with hyphens turned into underscores. store writes it first, and restore
     * replaces it with the saved value as soon as it reads it, even if a later read in restore
     * fails.
     */
    public String uuid = UUID.randomUUID().toString().replace("-", "_");

    /**
     * 模块的id
     */
    private Long noneId;
    /**
     * Each id field holds the value mountModule returned in init, and getSubModuleById and
     * selectTool compare against these fields rather than against literal numbers.
     */
    private Long paintId;
    private Long eraserId;
    private Long panelTransformId;
    private Long transformId;
    private Long cropId;
    private Long textId;
    private Long pictureId;
    private Long ptPenId;

    /**
     * 基础模块
     */
    private NoneModule noneModule;
    private PanelTransformModule panelTransformModule;
    private TransformModule transformModule;
    private CropModule cropModule;

    /**
     * 画笔
     */
    private PenModule penModule;
    /**
     * Mounted under id 8 but has no Tool constant, so it is reached through getSubModuleById or
     * getPtPenModule, not through selectTool.
     */
    private PtPenModule ptPenModule;

    /**
     * 辅助工具
     */
    private EraserModule eraserModule;
    private TextModule textModule;
    private PictureModule pictureModule;

    /**
     * Every constructor runs init right after the superclass constructor, so the history and all
     * modules are in place before the board is used.
     */
    public WhiteBoard(Context context) {
        super(context);
        init();
    }

    public WhiteBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WhiteBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        /**
         * 历史记录模块
         */
        bindHistory(new History());

        /**
         * 按id顺序挂载各模块
         */
        noneId = mountModule(noneModule = new NoneModule(), 0L);
        // Each assignment both stores the new module in its field and keeps the id that
        // mountModule returns; the pen module is passed id 1 and the pt pen module id 8.
        paintId = mountModule(penModule = new PenModule(), 1L);
        eraserId = mountModule(eraserModule = new EraserModule(), 2L);
        panelTransformId = mountModule(panelTransformModule = new PanelTransformModule(), 3L);
        transformId = mountModule(transformModule = new TransformModule(), 4L);
        cropId = mountModule(cropModule = new CropModule(), 5L);
        textId = mountModule(textModule = new TextModule(), 6L);
        pictureId = mountModule(pictureModule = new PictureModule(), 7L);
        ptPenId = mountModule(ptPenModule = new PtPenModule(), 8L);
    }

    /**
     * 通过模块的id获取模块
     */
    public SubModule getSubModuleById(long moduleId) {

        // moduleId is compared with the Long fields by unboxing them, so the match is by value.
        // For example, 7 returns pictureModule, while an id equal to none of the nine stored
        // values falls through every branch.
        if (moduleId == noneId) {
            return noneModule;
        } else if (moduleId == paintId) {
            return penModule;
        } else if (moduleId == eraserId) {
            return eraserModule;
        } else if (moduleId == panelTransformId) {
            return panelTransformModule;
        } else if (moduleId == transformId) {
            return transformModule;
        } else if (moduleId == cropId) {
            return cropModule;
        } else if (moduleId == textId) {
            return textModule;
        } else if (moduleId == pictureId) {
            return pictureModule;
        } else if (moduleId == ptPenId) {
            return ptPenModule;
        }
        // Unknown ids give null, so callers must check the result before using it.
        return null;
    }

    /**
     * 获取裁剪模块
     */
    public CropModule getCropModule() {
        return cropModule;
    }

    /**
     * 获取选中图形模块（移动，缩放）
     */
    public TransformModule getTransformModule() {
        return transformModule;
    }

    public PictureModule getPictureModule() {
      return pictureModule;
    }

    public PtPenModule getPtPenModule() {
      return ptPenModule;
    }

    /**
     * 获取画板模块（移动，缩放）
     */
    public PanelTransformModule getPanelTransformModule(){
        return panelTransformModule;
    }

    /**
     * 选择工具
     */
    public void selectTool(Tool tool) {
        // Maps each of the eight Tool constants to the id stored in init. There is no branch for
        // the pt pen module because Tool has no constant for it.
        switch (tool) {
            case NONE:
                selectModule(noneId);
                break;
            case PAINT:
                selectModule(paintId);
                break;
            case ERASER:
                selectModule(eraserId);
                break;
            case PANEL_TRANSFORM:
                selectModule(panelTransformId);
                break;
            case TRANSFORM:
                selectModule(transformId);
                break;
            case CROP:
                selectModule(cropId);
                break;
            case TEXT:
                selectModule(textId);
                break;
            case PICTURE:
                selectModule(pictureId);
                break;
        }
    }

    /**
     * 持久化存储白板
     *
     * @param file 保存路径
     * @return 保存是否成功
     */
    synchronized public boolean store(File file) {
        // Refuses to write when the panel is not initialized or is already recycled, returning
        // false without touching the target file.
        if (!isInit || isRecycled) return false;
        boolean result = false;
        //先写入临时文件，再复制到目标路径
        ObjectOutputStream objOutputStream = null;
        OutputStream outputStream = null;
        // Serialized data goes to a sibling file ending in .tmp first. The target is opened only
        // after the whole object stream has been written and flushed, so an exception while
        // serializing leaves the target as it was.
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            outputStream = new FileOutputStream(tmpFile);
            objOutputStream = new ObjectOutputStream(outputStream);

            final int bgColor = getBgColor();
            final Integer spaceColor = getSpaceColor();
            final ScaleMode bgScaleMode = getBgScaleMode();


            // The write order here is the file format: uuid, width, height, background color, then
            // space color as an object (so null is allowed), then scale mode and the image flag,
            // then rotation and path only when the flag is true, then the history. restore reads
            // in exactly this order, so any change must be made in both methods.
            objOutputStream.writeUTF(uuid);
            objOutputStream.writeInt(currentW);
            objOutputStream.writeInt(currentH);
            objOutputStream.writeInt(bgColor);
            objOutputStream.writeObject(spaceColor);
            objOutputStream.writeObject(bgScaleMode);
            final String bgPath = getBgPath();
            // A null background path writes false and skips the rotation and path: no image gives
            // one boolean, while an image gives a boolean, a float and a UTF string.
            final boolean hasBgImg = null != bgPath;
            objOutputStream.writeBoolean(hasBgImg);
            if (hasBgImg) {
                objOutputStream.writeFloat(getBackgroundRotate());
                objOutputStream.writeUTF(bgPath);
            }
            //记录历史状态
            objOutputStream.writeObject(getHistory());
            // Flushing pushes buffered object data into the temporary file before it is reopened
            // for reading below.
            objOutputStream.flush();

            fileInputStream = new FileInputStream(tmpFile);
            fileOutputStream = new FileOutputStream(file);

            // Copies the temporary file to the target in chunks of up to 1024 bytes until read
            // returns no more bytes.
            int len = 0;
            byte[] bytes = new byte[1024];
            while ((len = fileInputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, len);
            }
            result = true;
        } catch (Exception e) {
            // Any exception, including a failure to serialize the history, is only logged and
            // leaves result false.
            Log.w("WhiteBoard", "store: fail " + e.getMessage() );
        } finally {
            // Each stream is closed in its own try block, so a failing close does not stop the
            // other streams from being closed.
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != objOutputStream) {
                    objOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The temporary file is removed on success and on failure alike.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return result;
    }

    /**
     * 持久化还原白板
     *
     * @param file 存储路径
     * @return 还原是否成功
     */
    synchronized public boolean restore(File file) {
        boolean result = false;
        InputStream inputStream = null;
        ObjectInputStream ois = null;
        try {
            inputStream = new FileInputStream(file);
            ois = new ObjectInputStream(inputStream);
            // Reads in exactly the order store writes; a file with another layout makes a read
            // throw and the method returns false.
            uuid = ois.readUTF();
            int w = ois.readInt();
            int h = ois.readInt();
            int bgColor = ois.readInt();
            Integer spaceColor = (Integer) ois.readObject();
            ScaleMode bgScale = (ScaleMode) ois.readObject();
            final boolean hasBgImg = ois.readBoolean();
            // Rotation is applied before the image is set, and the saved scale mode is passed
            // along with the image path.
            if (hasBgImg) {
              float rotate = ois.readFloat();
              setBackgroundRotate(rotate);
              setBackgroundImage(ois.readUTF(), bgScale);
            }
            //将历史记录模块的外部监听器转移到还原后的历史记录
            final History.OnHistoryStatusChangeListener onHistoryStatusChangeListener = null == getHistory() ? null : getHistory().getOnHistoryStatusChangeListener();
            final History history = (History) ois.readObject();
            history.setOnHistoryStatusChangeListener(onHistoryStatusChangeListener);
            doRestore(history, bgColor, spaceColor);
            //如果初始未开始指定白板大小的绘制，将重新指定保存时的白板大小
            if (!isInit) {
                currentW = w;
                currentH = h;
                recycle();
            } else {
                //通知画板状态发生变化
                notifyChange();
            }
            result = true;
        } catch (IOException | ClassNotFoundException e) {
            // Only IO and class-loading errors are caught here and printed; result stays false.
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != ois) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 实际还原操作
     *
     * @param history 历史记录
     * @param bgColor 背景色
     */
    private void doRestore(History history, @ColorInt int bgColor, @ColorInt Integer spaceColor) {
        // The history is bound first and then restores itself onto this board. The background
        // color, space color and background image are applied after it.
        bindHistory(history);
        history.restore(this);
        setBackgroundColor(bgColor);
        setSpaceColor(spaceColor);
        readBgImg();
    }

    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setPaintColor(@ColorInt int color) {
        // Pen settings are forwarded to the pen module alone; the pt pen module is not changed by
        // these setters.
        penModule.setColor(color);
    }

    /**
     * 获取画笔颜色
     */
    @ColorInt
    public int getPaintColor() {
        return penModule.getColor();
    }

    /**
     * 设置画笔宽度
     *
     * @param width 画笔宽度
     */
    public void setPaintWidth(int width) {
        penModule.setWidth(width);
    }

    /**
     * 选择画笔形状
     */
    public void selectPaintType(PenParams.Type type) {
        penModule.setType(type);
    }

    /**
     * 设置铅笔样式，只对铅笔有效
     */
    public void selectPaintPencilType(PenParams.PencilType pencilType) {
        penModule.setPencilType(pencilType);
    }

    /**
     * 设置线笔样式，只对线笔有效
     */
    public void selectPaintLineType(PenParams.LineType lineType) {
        penModule.setLineType(lineType);
    }

    /**
     * 设置椭圆的样式，只对椭圆有效
     */
    public void selectPaintEllipseType(PenParams.EllipseType ellipseType) {
        penModule.setEllipseType(ellipseType);
    }

    /**
     * 设置矩形的样式，只对矩形有效
     */
    public void selectPaintRectangleType(PenParams.RectangleType rectangleType) {
        penModule.setRectangleType(rectangleType);
    }

    /**
     * 设置三角形的样式，只对三角形有效
     */
    public void selectPaintTriangleType(PenParams.TriangleType triangleType) {
        penModule.setTriangleType(triangleType);
    }

    /**
     * 设置橡皮擦工具样式
     *
     * @param type 橡皮擦样式
     */
    public void selectEraserType(EraserParams.Type type) {
        // Eraser settings are passed unchanged to the eraser module and take effect through it.
        eraserModule.setEraserType(type);
    }

    /**
     * 橡皮擦的宽度
     *
     * @param width 橡皮宽度
     */
    public void setEraserWidth(int width) {
        eraserModule.setEraserWidth(width);
    }

    /**
     * 如果使用图像进行擦除，需要设置擦除Drawable的resId
     */
    public void setEraserDrawable(@DrawableRes int drawable) {
        eraserModule.setEraserDrawable(drawable);
    }

    /**
     * 设置擦除区域的颜色
     */
    public void setEraserAreaColor(@ColorInt int color) {
        eraserModule.setEraserAreaColor(color);
    }

    /**
     * 设置平移画板工具样式
     */
    public void setPanelTransformType(int type) {
        // The int type is passed through as is; its meaning is left to PanelTransformModule.
        panelTransformModule.setType(type);
    }

    /**
     * 设置图形边框的宽度
     *
     * @param width 边框的宽度
     */
    public void setTransformBorderWidth(int width) {
        // Border and point widths are forwarded to the transform module that draws the selection
        // around a shape.
        transformModule.setBorderWidth(width);
    }

    /**
     * 设置图形的点的宽度
     *
     * @param width 点的宽度
     */
    public void setTransformPointWidth(int width) {
        transformModule.setPointWidth(width);
    }

    /**
     * 设置裁剪图像边框颜色
     *
     * @param color 颜色
     */
    public void setCropLineColor(@ColorInt int color) {
        // Crop colors and line width are forwarded unchanged to the crop module.
        cropModule.setLineColor(color);
    }

    /**
     * 设置裁剪图像半透明背景颜色
     *
     * @param color 颜色
     */
    public void setCropBgColor(@ColorInt int color) {
        cropModule.setBgColor(color);
    }

    /**
     * 设置裁剪图像控制点的颜色
     *
     * @param color 颜色
     */
    public void setCropControlsColor(@ColorInt int color) {
        cropModule.setControlsColor(color);
    }

    /**
     * 设置裁剪框线条的宽度
     *
     * @param width 线条宽度
     */
    public void setCropLineWidth(int width) {
        cropModule.setLineWidth(width);
    }

    /**
     * 功能枚举
     */
    public enum Tool {
        /**
         * selectTool maps these constants by name rather than by ordinal, so reordering them does
         * not change which module id is selected.
         */
        NONE, PAINT, ERASER, PANEL_TRANSFORM, TRANSFORM, CROP, TEXT, PICTURE
    }
}
