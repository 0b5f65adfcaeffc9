package the.flash.bean.exam;

import java.io.Serializable;

/**
 * Teacher-side exercise list; the student only names its types.
 */
public class ExercisesListBean implements Serializable {

    public static class ExercisesListBeanItemBean implements Serializable {
    }
}
