/*
 * Wraps one AiWebInputDataSelectData for the response whose getCommand returns
 * RS.GET_AI_EXE_HISTORY; the field stays null until setData is called.
 */
package the.flash.protocol.command.response.other;

import the.flash.bean.ai.AiWebInputDataSelectData;
import the.flash.protocol.command.CommandAble;

public class GetAIEXEHirstoryResponse implements CommandAble {
    private AiWebInputDataSelectData data;

    public AiWebInputDataSelectData getData() {
        return data;
    }

    public void setData(AiWebInputDataSelectData data) {
        this.data = data;
    }

    @Override
    public int getCommand() {
        return RS.GET_AI_EXE_HISTORY;
    }
}
