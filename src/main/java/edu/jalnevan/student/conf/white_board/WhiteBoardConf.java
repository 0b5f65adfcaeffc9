/*
 * Builds the button sets for several board toolbars as LinkedHashMaps from key to
 * DefaultIconButtonItem; the insertion order is the order callers iterate. Standard tools come
 * from getNormalIconButton by DefaultButtonKey. Extra actions are built inline with WhiteBoardKey
 * keys. Every set except getSimpleWbButtons ends with addDefaultStyle, which fills in whatever
 * colors and backgrounds the items left unset. Each call builds new items and looks resources up
 * again through BaseConf, so callers may change the returned items without affecting later calls.
 */
package edu.jalnevan.student.conf.white_board;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.BaseConf;
import edu.jalnevan.student.white_board.SimpleWhiteBoardKey;
import edu.jalnevan.view_lib.white_board.DefaultButtonKey;
import edu.jalnevan.view_lib.white_board.DefaultIconButtonItem;

import java.util.LinkedHashMap;

public class WhiteBoardConf extends BaseConf {

    public static final int TOOL_DEFAULT_BOTTOM = 20;

    /**
     * Default look applied by addDefaultStyle only where an item has none: a background drawable
     * and a text color for the normal state and for the active state.
     */
    private static final int iconButtonNormalBackground = R.drawable.bg2_wb_button_normal;
    private static final int iconButtonNormalColor = 0xff232a35;
    private static final int iconButtonActiveBackground = R.drawable.bg2_wb_button_active;
    private static final int iconButtonActiveColor = 0xffffffff;

    /**
     * Builds a standard tool button for a DefaultButtonKey value. The key is always set, and known
     * keys also get a label and a normal icon. Colors and backgrounds are left to addDefaultStyle
     * or the caller.
     */
    public static DefaultIconButtonItem getNormalIconButton(int key) {
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(key);
        switch (key) {
            case DefaultButtonKey.SELECT:
                item.setText(getString(R.string.wb_select));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_select_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_select_active));
                break;
            case DefaultButtonKey.BRUSH:
                item.setText(getString(R.string.wb_pen));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_brush_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_brush_active));
                break;
            case DefaultButtonKey.GRAPH:
                item.setText(getString(R.string.wb_graph));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_graph_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_graph_active));
                break;
            case DefaultButtonKey.ERASER:
                item.setText(getString(R.string.wb_eraser));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_eraser_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_eraser_active));
                break;
            // CLEAR, UNDO, REDO and ROTATE get no active icon, unlike the other tools in this
            // switch.
            case DefaultButtonKey.CLEAR:
                item.setText(getString(R.string.wb_clear));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_clear));
                break;
            case DefaultButtonKey.UNDO:
                item.setText(getString(R.string.wb_undo));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_undo_normal));
                break;
            case DefaultButtonKey.REDO:
                item.setText(getString(R.string.wb_redo));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_redo_normal));
                break;
            case DefaultButtonKey.MORE:
                item.setText(getString(R.string.wb_more));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_more_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_more_active));
                break;
            case DefaultButtonKey.SCALE:
                item.setText(getString(R.string.wb_scale));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_scale_normal));
                item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_scale_active));
                break;
            case DefaultButtonKey.ROTATE:
                item.setText(getString(R.string.wb_rotate));
                item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_rotate));
                break;
            // An unknown key yields an item with only its key set, with no label or icons.
            default:
                break;
        }
        return item;
    }

    /**
     * Fills style gaps in place on every item in the map and keeps any value an item already has.
     * The normal color counts as unset when it is 0, so an explicit 0 is replaced too. The active
     * color and both backgrounds count as unset when they are null. Items put into the map after
     * this call get no defaults, which is why each builder calls it last.
     */
    public static void addDefaultStyle(LinkedHashMap<Integer, DefaultIconButtonItem> actions) {
        for (DefaultIconButtonItem item : actions.values()) {
            if (item.getNormalColor() == 0) {
                item.setNormalColor(iconButtonNormalColor);
            }
            if (item.getNormalBackground() == null) {
                item.setNormalBackground(getDrawable(iconButtonNormalBackground));
            }
            if (item.getActiveColor() == null) {
                item.setActiveColor(iconButtonActiveColor);
            }
            if (item.getActiveBackground() == null) {
                item.setActiveBackground(getDrawable(iconButtonActiveBackground));
            }
        }
    }

    /**
     * Returns, in this order: brush, eraser, undo, more, collect, add to quintessence, take photo
     * and pen device.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getWbIconButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.BRUSH, getNormalIconButton(DefaultButtonKey.BRUSH));
        actions.put(DefaultButtonKey.ERASER, getNormalIconButton(DefaultButtonKey.ERASER));
        actions.put(DefaultButtonKey.UNDO, getNormalIconButton(DefaultButtonKey.UNDO));
        actions.put(DefaultButtonKey.MORE, getNormalIconButton(DefaultButtonKey.MORE));
        // Inline actions get only a key, a label and a normal icon; their colors and backgrounds
        // come from addDefaultStyle.
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.COLLECT);
        item.setText(getString(R.string.wb_collect));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_collect));
        actions.put(WhiteBoardKey.COLLECT, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.ADD_TO_QUINTESSENCE);
        item.setText(getString(R.string.wb_add_to_quintessence2));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_add_to_quintessence));
        actions.put(WhiteBoardKey.ADD_TO_QUINTESSENCE, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.TAKE_PHOTO);
        item.setText(getString(R.string.wb_make_photo));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_take_photo));
        actions.put(WhiteBoardKey.TAKE_PHOTO, item);
        // The pen device button sets both backgrounds and both colors itself, each equal to the
        // normal value. addDefaultStyle therefore keeps them, and the two states differ only in
        // icon (disconnect versus connect).
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.PEN_DEVICE);
        item.setText(getString(R.string.wb_pen_device));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_pen_device_disconnect));
        item.setActiveIcon(getDrawable(R.mipmap.ic2_wb_pen_device_connect));
        item.setNormalBackground(getDrawable(R.drawable.bg2_wb_button_normal));
        item.setActiveBackground(getDrawable(R.drawable.bg2_wb_button_normal));
        item.setNormalColor(0xff232a35);
        item.setActiveColor(0xff232a35);
        actions.put(WhiteBoardKey.PEN_DEVICE, item);
        // Runs after the last put so that every item, including the inline ones, gets the
        // defaults.
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * The four standard tools that getWbIconButtons leaves out: select, graph, redo and clear, in
     * that order.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getWbIconMoreButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.SELECT, getNormalIconButton(DefaultButtonKey.SELECT));
        actions.put(DefaultButtonKey.GRAPH, getNormalIconButton(DefaultButtonKey.GRAPH));
        actions.put(DefaultButtonKey.REDO, getNormalIconButton(DefaultButtonKey.REDO));
        actions.put(DefaultButtonKey.CLEAR, getNormalIconButton(DefaultButtonKey.CLEAR));
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * All seven standard editing tools, each built by getNormalIconButton, with no MORE entry and
     * no inline action.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getTakePhotoIconButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.SELECT, getNormalIconButton(DefaultButtonKey.SELECT));
        actions.put(DefaultButtonKey.BRUSH, getNormalIconButton(DefaultButtonKey.BRUSH));
        actions.put(DefaultButtonKey.GRAPH, getNormalIconButton(DefaultButtonKey.GRAPH));
        actions.put(DefaultButtonKey.UNDO, getNormalIconButton(DefaultButtonKey.UNDO));
        actions.put(DefaultButtonKey.REDO, getNormalIconButton(DefaultButtonKey.REDO));
        actions.put(DefaultButtonKey.ERASER, getNormalIconButton(DefaultButtonKey.ERASER));
        actions.put(DefaultButtonKey.CLEAR, getNormalIconButton(DefaultButtonKey.CLEAR));
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * The same first four tools as getWbIconButtons, followed by take photo and a SAVE button
     * labelled with the wb_confirm string.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getWritingPadIconButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.BRUSH, getNormalIconButton(DefaultButtonKey.BRUSH));
        actions.put(DefaultButtonKey.ERASER, getNormalIconButton(DefaultButtonKey.ERASER));
        actions.put(DefaultButtonKey.UNDO, getNormalIconButton(DefaultButtonKey.UNDO));
        actions.put(DefaultButtonKey.MORE, getNormalIconButton(DefaultButtonKey.MORE));
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.TAKE_PHOTO);
        item.setText(getString(R.string.wb_make_photo));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_take_photo));
        actions.put(WhiteBoardKey.TAKE_PHOTO, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.SAVE);
        item.setText(getString(R.string.wb_confirm));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_save));
        actions.put(WhiteBoardKey.SAVE, item);
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * The same keys as getWbIconMoreButtons, but clear comes before redo.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getWritingPadMoreIconButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.SELECT, getNormalIconButton(DefaultButtonKey.SELECT));
        actions.put(DefaultButtonKey.GRAPH, getNormalIconButton(DefaultButtonKey.GRAPH));
        actions.put(DefaultButtonKey.CLEAR, getNormalIconButton(DefaultButtonKey.CLEAR));
        actions.put(DefaultButtonKey.REDO, getNormalIconButton(DefaultButtonKey.REDO));
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * The same first six entries as getWbIconButtons, with push to show and exit in place of take
     * photo and pen device.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getPostilIconButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.BRUSH, getNormalIconButton(DefaultButtonKey.BRUSH));
        actions.put(DefaultButtonKey.ERASER, getNormalIconButton(DefaultButtonKey.ERASER));
        actions.put(DefaultButtonKey.UNDO, getNormalIconButton(DefaultButtonKey.UNDO));
        actions.put(DefaultButtonKey.MORE, getNormalIconButton(DefaultButtonKey.MORE));
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.COLLECT);
        item.setText(getString(R.string.wb_collect));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_collect));
        actions.put(WhiteBoardKey.COLLECT, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.ADD_TO_QUINTESSENCE);
        item.setText(getString(R.string.wb_add_to_quintessence2));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_add_to_quintessence));
        actions.put(WhiteBoardKey.ADD_TO_QUINTESSENCE, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.PUSH_TO_SHOW);
        item.setText(getString(R.string.wb_push_to_show));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_push_to_show));
        actions.put(WhiteBoardKey.PUSH_TO_SHOW, item);
        item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.EXIT);
        item.setText(getString(R.string.wb_exit));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_exit));
        actions.put(WhiteBoardKey.EXIT, item);
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * The four tools of getWritingPadMoreIconButtons in the same order, plus a SAVE button
     * labelled wb_save rather than the wb_confirm used by getWritingPadIconButtons.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getPostilIconMoreButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        actions.put(DefaultButtonKey.SELECT, getNormalIconButton(DefaultButtonKey.SELECT));
        actions.put(DefaultButtonKey.GRAPH, getNormalIconButton(DefaultButtonKey.GRAPH));
        actions.put(DefaultButtonKey.CLEAR, getNormalIconButton(DefaultButtonKey.CLEAR));
        actions.put(DefaultButtonKey.REDO, getNormalIconButton(DefaultButtonKey.REDO));
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(WhiteBoardKey.SAVE);
        item.setText(getString(R.string.wb_save));
        item.setNormalIcon(getDrawable(R.mipmap.ic2_wb_save));
        actions.put(WhiteBoardKey.SAVE, item);
        addDefaultStyle(actions);
        return actions;
    }

    /**
     * Set keyed by SimpleWhiteBoardKey: pen type, line width, color, eraser and clear. It never
     * calls addDefaultStyle, so no backgrounds are set, and clear has no active icon.
     */
    public static LinkedHashMap<Integer, DefaultIconButtonItem> getSimpleWbButtons() {
        LinkedHashMap<Integer, DefaultIconButtonItem> actions = new LinkedHashMap<>();
        DefaultIconButtonItem item = new DefaultIconButtonItem();
        item.setKey(SimpleWhiteBoardKey.TYPE);
        item.setText(getString(R.string.simple_wb_pen_type));
        item.setNormalIcon(getDrawable(R.mipmap.ic_show_create_brush));
        item.setActiveIcon(getDrawable(R.mipmap.ic_show_create_brush_active));
        actions.put(SimpleWhiteBoardKey.TYPE, item);
        item = new DefaultIconButtonItem();
        item.setKey(SimpleWhiteBoardKey.LINE_WIDTH);
        item.setText(getString(R.string.simple_wb_line_width));
        item.setNormalIcon(getDrawable(R.mipmap.ic_show_create_thickness));
        item.setActiveIcon(getDrawable(R.mipmap.ic_show_create_thickness_active));
        actions.put(SimpleWhiteBoardKey.LINE_WIDTH, item);
        item = new DefaultIconButtonItem();
        item.setKey(SimpleWhiteBoardKey.COLOR);
        item.setText(getString(R.string.simple_wb_color));
        item.setNormalIcon(getDrawable(R.mipmap.ic_show_create_color));
        item.setActiveIcon(getDrawable(R.mipmap.ic_show_create_color_active));
        actions.put(SimpleWhiteBoardKey.COLOR, item);
        item = new DefaultIconButtonItem();
        item.setKey(SimpleWhiteBoardKey.ERASER);
        item.setText(getString(R.string.simple_wb_eraser));
        item.setNormalIcon(getDrawable(R.mipmap.ic_show_create_eraser));
        item.setActiveIcon(getDrawable(R.mipmap.ic_show_create_eraser_active));
        actions.put(SimpleWhiteBoardKey.ERASER, item);
        item = new DefaultIconButtonItem();
        item.setKey(SimpleWhiteBoardKey.CLEAR);
        item.setText(getString(R.string.simple_wb_clear));
        item.setNormalIcon(getDrawable(R.mipmap.ic_show_create_clear));
        actions.put(SimpleWhiteBoardKey.CLEAR, item);
        // Sets both colors on every item unconditionally once all five are added. The active color
        // here differs from the one addDefaultStyle would give.
        for (DefaultIconButtonItem item2 : actions.values()) {
            item2.setNormalColor(0xff232a35);
            item2.setActiveColor(0xff0357e2);
        }
        return actions;
    }

}
