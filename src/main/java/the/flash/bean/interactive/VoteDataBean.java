/*
 * Read-only vote record that also takes part in the interactive list through InterActiveListAble.
 * It reports TYPE_VOTE as its kind, createTime as its time and uuid as its id, so list code can
 * handle it like the other actions. Options sit in itemBeans and attached files in fileInfoBeans.
 * All of these fields have getters only.
 */
package the.flash.bean.interactive;

import java.io.Serializable;
import java.util.List;

import the.flash.bean.filetrans.FileInfoBean;

/**
 * One vote. type: -3 judge, -5 single choice, -6 multiple choice; state: -1 open, -2 and -4
 * ended.
 */
public class VoteDataBean implements Serializable, InterActiveListAble {
    private String uuid;
    private String title;
    private int type;
    private int state;
    private long createTime;
    private List<VoteDataItemBean> itemBeans;
    private List<FileInfoBean> fileInfoBeans;

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public List<VoteDataItemBean> getItemBeans() {
        return itemBeans;
    }

    public List<FileInfoBean> getFileInfoBeans() {
        return fileInfoBeans;
    }

    @Override
    public int getActionType() {
        return TYPE_VOTE;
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
