package the.flash.bean.file_push;

import java.io.Serializable;

/**
 * Teacher-side file push entry; the student only names its type.
 */
public class TeacherPushFileDataBean implements Serializable {
}
