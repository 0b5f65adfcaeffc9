/*
 * Storage path prefixes for each upload category, each built at class load by joining the shared
 * "student_" prefix with a folder name and a trailing slash, e.g. CLASS_RECORD is
 * "student_classrecord/". The fields are not final, so reassigning one changes it for every later
 * reader.
 */
package edu.jalnevan.student.util;

public class Constants {

    private static String CommonObsPath = "student_";

    // 上课录屏
    public static String CLASS_RECORD = CommonObsPath + "classrecord/";
    // 视频课程
    public static String COURSE = CommonObsPath + "course/";
    // 学生空间
    public static String STU_HOME = CommonObsPath + "studenthome/";
    // 测试
    public static String EXAM = CommonObsPath + "exam/";

    // 共享课堂 作品上传至obs路径
    public static String SHOW_COMMIT = CommonObsPath + "showcommit/";

    // 共享课堂 作品收藏至个人主页
    public static String SHOW_ADD_COLLECTION = CommonObsPath + "showaddcollection/";

    // log
    public static String LOG_ALL = CommonObsPath + "logall/";


    // 口语评测结果
    public static String ISE = CommonObsPath + "ise/";
}
