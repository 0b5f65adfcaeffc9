// Stand-in for the iFlytek cloud speech SDK's EvaluatorResult: holds the evaluation XML.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
