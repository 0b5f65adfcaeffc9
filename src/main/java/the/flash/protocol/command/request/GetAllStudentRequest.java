/*
 * Request with no fields asking for the full student list; getCommand returns its fixed command
 * code.
 */
package the.flash.protocol.command.request;

import the.flash.protocol.command.CommandAble;

public class GetAllStudentRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.ALLSTUDENTLIST;
    }

}
