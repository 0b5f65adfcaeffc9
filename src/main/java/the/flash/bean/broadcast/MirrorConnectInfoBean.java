/*
 * Records the state of one mirror connection: whether it is open, its url and a protocol number.
 * The state starts closed, with a null url and protocol 0. equals compares all three fields so
 * that two reports of the same connection state can be matched.
 */
package the.flash.bean.broadcast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class MirrorConnectInfoBean implements Serializable {

    private boolean isOpen = false;
    @Nullable
    private String url = null;
    private int protocol = 0;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * A null url on either side makes the result false, even when the other two fields match.
     * Otherwise all three fields must be equal, with url compared by String.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MirrorConnectInfoBean)) {
            return false;
        }
        MirrorConnectInfoBean other = (MirrorConnectInfoBean) obj;
        if (other.url == null || url == null) {
            return false;
        }
        return other.isOpen == this.isOpen && other.url.equals(url) && other.protocol == this.protocol;
    }
}
