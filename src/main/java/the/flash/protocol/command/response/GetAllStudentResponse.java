/*
 * A response with no fields; the fixed command code it returns is all it carries.
 */
package the.flash.protocol.command.response;

import the.flash.protocol.command.CommandAble;

public class GetAllStudentResponse implements CommandAble {

    @Override
    public int getCommand() {
        return RS.ALLSTUDENTLIST;
    }
}
