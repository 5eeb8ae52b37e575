package com.valnonor.sdk.domain;

import java.util.Map;

/** The Alipay SDK's pay result: its resultStatus ("9000" is success) and result. */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map gives a null status and a null result instead of throwing.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    /**
     * Success is the text "9000"; compare it as a string.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
