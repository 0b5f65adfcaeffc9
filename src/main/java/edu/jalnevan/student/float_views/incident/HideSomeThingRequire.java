/*
 * Request object that Screenshot passes to FloatSwitch.switchFloatHide. onChanged is a callback
 * that is empty by default.
 */
package edu.jalnevan.student.float_views.incident;

import java.util.ArrayList;

public class HideSomeThingRequire {
    public boolean visible = false;
    public ArrayList<Class<?>> withOut = new ArrayList<>();
    public boolean isRestore = false;

    public void onChanged() {

    }
}
