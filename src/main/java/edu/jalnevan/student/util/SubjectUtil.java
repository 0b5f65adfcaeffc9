/*
 * Maps a subject name, written in Chinese, to that subject's illustration resource by exact string
 * match. A name that does not match takes the generic image, and a null name throws
 * NullPointerException from the String switch.
 */
package edu.jalnevan.student.util;

import edu.jalnevan.student.R;

public class SubjectUtil {

    public static int getSubjectImg(String subjectName) {
        switch (subjectName) {
            case "语文":
                return R.mipmap.img_class_subject_chinese;
            case "数学":
                return R.mipmap.img_class_subject_mathematics;
            case "英语":
                return R.mipmap.img_class_subject_english;
            case "生物":
                return R.mipmap.img_class_subject_biology;
            case "化学":
                return R.mipmap.img_class_subject_chemistry;
            case "地理":
                return R.mipmap.img_class_subject_geography;
            case "物理":
                return R.mipmap.img_class_subject_physics;
            case "音乐":
                return R.mipmap.img_class_subject_music;
            case "体育与健康":
                return R.mipmap.img_class_subject_physical_health;
            case "历史":
                return R.mipmap.img_class_subject_history;
            case "美术":
                return R.mipmap.img_class_subject_art;
            case "道德与法制":
                return R.mipmap.img_class_subject_ethics_law;
            case "信息技术":
                return R.mipmap.img_class_subject_information;
            // The explicit "other" label shares the default branch. It and every unrecognised or
            // differently spelled name return the same image.
            case "其他":
            default:
                return R.mipmap.img_class_subject_other;
        }
    }
}
