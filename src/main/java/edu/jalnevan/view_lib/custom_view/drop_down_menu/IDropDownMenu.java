package edu.jalnevan.view_lib.custom_view.drop_down_menu;

import android.view.View;

import java.util.List;

/**
 * 下拉菜单接口
 */
public interface IDropDownMenu {
    /**
     * 展示下拉菜单
     * @param anchor    参照物
     * @param offsetX   x偏移
     * @param offsetY   y偏移
     */
    void show(View anchor, int offsetX, int offsetY);

    /**
     * 关闭下拉菜单
     */
    void dismiss();

    /**
     * 设置下拉菜单的监听事件
     * @param listener  回调监听
     */
    void addOnEventListener(IOnEventListener listener);

    /**
     * 移除下拉菜单的监听事件
     * @param listener  回调监听
     */
    void removeOnEventListener(IOnEventListener listener);

    /**
     * 设置菜单数据
     */
    void setData(List<IMenuItem> dataList);

    /**
     * 获取菜单数据
     */
    List<IMenuItem> getData();
}
