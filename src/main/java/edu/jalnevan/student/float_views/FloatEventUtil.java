/*
 * Posts float button clicks on the default EventBus as one event tag that carries which button was
 * pressed.
 */
package edu.jalnevan.student.float_views;

import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;

import org.greenrobot.eventbus.EventBus;

public class FloatEventUtil {

    public enum FloatWho{
        POSTIL,
        SCREENSHOT,
        MAKE_PHOTO,
        SUBMIT,
        JUST_CLOSE
    }

    public static void postClick(FloatWho who){
        EventBus.getDefault().post(new MyEvent(EventTag.EventFloatSomeoneBtnClick, who));
    }
}
