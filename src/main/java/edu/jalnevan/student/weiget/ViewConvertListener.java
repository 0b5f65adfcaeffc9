package edu.jalnevan.student.weiget;

/**
 * Fills a dialog's views once its layout is inflated.
 */
public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseDialog dialog);
}
