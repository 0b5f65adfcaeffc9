/*
 * Turns a time value into a file name by formatting it with the given SimpleDateFormat pattern in
 * the default locale and then appending the extension. The extension is fetched from the Obtain on
 * every call, so a changing supplier gives changing suffixes. Parsing is not supported and always
 * throws.
 */
package edu.jalnevan.view_lib.util.logger;

import edu.jalnevan.view_lib.util.Obtain;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 输出以时间为名称的日志文件
 */
public class FileDateTimeFormat extends Format {

    private final SimpleDateFormat timeFormat;
    private final Obtain<String> extension;

    public FileDateTimeFormat(String dateFormat, String ext) {
        timeFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        // A fixed extension is wrapped in a constant supplier, so format treats both constructors
        // the same way.
        extension = () -> ext;
    }

    public FileDateTimeFormat(String dateFormat, Obtain<String> ext){
        timeFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        extension = ext;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return timeFormat.format(obj, toAppendTo, pos).append(extension.onObtain());
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
