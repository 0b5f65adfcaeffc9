/*
 * Single-method callback that hands its implementer one MirrorConnectInfoBean value.
 */
package edu.jalnevan.student.manager.broadcast;

import the.flash.bean.broadcast.MirrorConnectInfoBean;

public interface BroadcastChangedListener {
    void onChanged(MirrorConnectInfoBean mp);
}
