/*
 * Contract for a menu row: its display text and a mutable active flag.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_menu;

/**
 * 下拉菜单项接口
 */
public interface IMenuItem {
    String getString();

    boolean isActive();

    void setActive(boolean active);
}
