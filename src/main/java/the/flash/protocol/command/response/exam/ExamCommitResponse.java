/*
 * Empty reply identified only by RS.EXAMCOMMIT. It carries no result flag.
 */
package the.flash.protocol.command.response.exam;

import the.flash.protocol.command.CommandAble;

public class ExamCommitResponse implements CommandAble {
    @Override
    public int getCommand() {
        return RS.EXAMCOMMIT;
    }
}
