package the.flash.bean.interactive;

import java.io.Serializable;
import java.util.List;

/**
 * One rush (抢答). rusher holds the ids of the students who got in; state -2 and -4 are ended.
 */
public class RushAnswerDataBean implements Serializable, InterActiveListAble {
    private String uuid;
    private int state;
    private long createTime;
    private List<String> rusher;

    public List<String> getRusher() {
        return rusher;
    }

    public int getState() {
        return state;
    }

    @Override
    public int getActionType() {
        return TYPE_RUSH;
    }

    @Override
    public long getActionTime() {
        return createTime;
    }

    @Override
    public String getActionId() {
        return uuid;
    }
}
