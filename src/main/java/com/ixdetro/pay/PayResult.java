package com.ixdetro.pay;

/**
 * The result string the Alipay SDK's pay() returns, taken apart:
 * resultStatus={9000};memo={...};result={...}. resultStatus 9000 is paid, 8000 still being
 * confirmed, 6001 cancelled by the user, anything else failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Split only where one of the three keys starts, since the result part may hold ';' itself.
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("result=")) {
                result = valueOf(part);
            }
        }
    }

    /**
     * What is between the first '{' and the last '}' of key={value}.
     */
    private static String valueOf(String part) {
        int start = part.indexOf('{') + 1;
        int end = part.lastIndexOf('}');
        return end >= start ? part.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
