/*
 * Empty reply to a single exam-item commit, identified only by RS.EXAMITEMCOMMIT.
 */
package the.flash.protocol.command.response.exam;

import the.flash.protocol.command.CommandAble;

public class ExamCommitItemResponse implements CommandAble {
    @Override
    public int getCommand() {
        return RS.EXAMITEMCOMMIT;
    }
}
