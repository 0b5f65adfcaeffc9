package com.smart.edu.whiteboard.listener;

import androidx.annotation.Nullable;

/**
 * Implementations must accept a null image along with the enable flag and alpha.
 */
public interface OnBackgroundImageChangedListener {
    /**
     * 当背景图片发生变化时的回调
     * @param enable 是否启用
     * @param image 背景图片
     * @param imageAlpha 图片不透明度
     */
    void OnBackgroundImageChanged(boolean enable, @Nullable Object image, float imageAlpha);
}
