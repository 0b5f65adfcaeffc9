/*
 * Comparators for sorting groups, team students, board items, students and exam responses by time,
 * index or name. Most of the time comparators put items with a positive time ahead of those with a
 * zero or negative time and treat two such items as equal; the exam comparator puts the unset ones
 * first instead.
 */
package edu.jalnevan.student.util;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.TeamListResult;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import the.flash.bean.exam.ExamRespondenceBean;
import the.flash.bean.show.ShowBoardItemBean;

public class CompareUtil {

    public static class SortGroupByUpdateTime implements Comparator<TeamListResult> {
        @Override
        public int compare(TeamListResult o1, TeamListResult o2) {
            // Ascending by update time with unset times last: times 5, 0, 3 sort to 3, 5, 0.
            if(o2.getUpdateTime() <= 0 && o1.getUpdateTime() <= 0){
                return 0;
            }
            if(o2.getUpdateTime() <= 0){
                return -1;
            }
            if(o1.getUpdateTime() <= 0){
                return 1;
            }
            return Long.compare(o1.getUpdateTime(), o2.getUpdateTime());
        }
    }

    public static class SortGroupByIndex implements Comparator<TeamListResult> {
        @Override
        public int compare(TeamListResult o1, TeamListResult o2) {
            // Ascending by index, computed as the difference of the two ints.
            return o1.getIndex() - o2.getIndex();
        }
    }

    public static class SortTeamStudentByUpdateTime implements Comparator<TeamListResult.TeamListResultItem> {
        @Override
        public int compare(TeamListResult.TeamListResultItem o1, TeamListResult.TeamListResultItem o2) {
            // Descending by last update time, newest first, with unset times last: 5, 0, 3 sort to
            // 5, 3, 0.
            if(o2.getLastUpdateTime() <= 0 && o1.getLastUpdateTime() <= 0){
                return 0;
            }
            if(o2.getLastUpdateTime() <= 0){
                return -1;
            }
            if(o1.getLastUpdateTime() <= 0){
                return 1;
            }
            return Long.compare(o2.getLastUpdateTime(), o1.getLastUpdateTime());
        }
    }

    public static class SortTeamStudentByName implements Comparator<TeamListResult.TeamListResultItem> {
        @Override
        public int compare(TeamListResult.TeamListResultItem o1, TeamListResult.TeamListResultItem o2) {
            // Chinese-locale collation orders names by that locale's rules rather than by raw char
            // values; a collator is fetched on each comparison.
            final Collator c = Collator.getInstance(Locale.CHINA);
            return c.compare(o1.getStudentName(), o2.getStudentName());
        }
    }

    public static class SortBoardStudentByUpdateTime implements Comparator<ShowBoardItemBean> {
        @Override
        public int compare(ShowBoardItemBean o1, ShowBoardItemBean o2) {
            // Same newest-first rule as for team students, but it reads the create time of each
            // item's file info, which must be non-null.
            if(o2.getFileInfoBean().getCreateTime() <= 0 && o1.getFileInfoBean().getCreateTime() <= 0){
                return 0;
            }
            if(o2.getFileInfoBean().getCreateTime() <= 0){
                return -1;
            }
            if(o1.getFileInfoBean().getCreateTime() <= 0){
                return 1;
            }
            return Long.compare(o2.getFileInfoBean().getCreateTime(), o1.getFileInfoBean().getCreateTime());
        }
    }

    public static class SortBoardStudentByName implements Comparator<ShowBoardItemBean> {
        @Override
        public int compare(ShowBoardItemBean o1, ShowBoardItemBean o2) {
            // Board items are ordered by student name with the same Chinese-locale collation.
            final Collator c = Collator.getInstance(Locale.CHINA);
            return c.compare(o1.getStudentName(), o2.getStudentName());
        }
    }

    public static class SortStudentByName implements Comparator<StudentListResult> {
        @Override
        public int compare(StudentListResult o1, StudentListResult o2) {
            // Plain String.compareTo on pinyin initials gives code-unit order, so uppercase
            // letters sort before lowercase.
            return o1.getPinyinInitials().compareTo(o2.getPinyinInitials());
        }
    }

    public static class SortStudentByUpdateTime implements Comparator<StudentListResult> {
        @Override
        public int compare(StudentListResult o1, StudentListResult o2) {
            // Newest update time first, unset times last.
            if(o2.getUpdateTime() <= 0 && o1.getUpdateTime() <= 0){
                return 0;
            }
            if(o2.getUpdateTime() <= 0){
                return -1;
            }
            if(o1.getUpdateTime() <= 0){
                return 1;
            }
            return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
        }
    }

    public static class SortExamRespondByUpdateTime implements Comparator<ExamRespondenceBean> {
        @Override
        public int compare(ExamRespondenceBean o1, ExamRespondenceBean o2) {
            // Unset times come first, then ascending: 5, 0, 3 sort to 0, 3, 5; any negative result
            // puts o1 first, so -2 acts like -1.
            if(o2.getUpdateTime() <= 0 && o1.getUpdateTime() <= 0){
                return 0;
            }
            if(o2.getUpdateTime() <= 0){
                return 1;
            }
            if(o1.getUpdateTime() <= 0){
                return -2;
            }
            return Long.compare(o1.getUpdateTime(), o2.getUpdateTime());
        }
    }

}
