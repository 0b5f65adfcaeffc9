/*
 * Field-less request; returning RQ.GET_AI_EXE_HISTORY from getCommand is all it carries.
 */
package the.flash.protocol.command.request.other;

import the.flash.protocol.command.CommandAble;

/**
 * teacher 获取课程历史上的所有AI discuss execise的数据
 */

public class GetAIEXEHirstoryRequest implements CommandAble{

    @Override
    public int getCommand() {
        return RQ.GET_AI_EXE_HISTORY;
    }
}
