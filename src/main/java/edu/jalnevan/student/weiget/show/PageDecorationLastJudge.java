/*
 * Declares position queries: whether an item is last in its row, its column or its page.
 */
package edu.jalnevan.student.weiget.show;

public interface PageDecorationLastJudge {

    boolean isLastRow(int position);

    boolean isLastColumn(int position);

    boolean isPageLast(int position);

}
