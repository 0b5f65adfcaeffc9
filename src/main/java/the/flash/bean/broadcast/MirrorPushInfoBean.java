package the.flash.bean.broadcast;

import java.io.Serializable;

/**
 * Stream-push info of a demonstration; the student only carries it.
 */
public class MirrorPushInfoBean implements Serializable {
}
