/*
 * Parses a semicolon-separated pay result string of key={value} segments into a map. If parsing
 * throws, it returns a default map with resultStatus, memo and an empty result instead.
 */
package cn.m4399.operate;

import com.alipay.sdk.app.n;

import java.util.HashMap;
import java.util.Map;

public final class PayResultParser {

    public static final String RESULT_STATUS = "resultStatus";
    public static final String MEMO = "memo";
    public static final String RESULT = "result";

    /**
     * Default map built from the status code and memo of the object n.a returns for n.CANCELED.a;
     * result is always an empty string.
     */
    private static Map<String, String> buildCanceledResult() {
        n cancelResult = n.a(n.CANCELED.a);
        Map ret = new HashMap<String, String>();
        ret.put(RESULT_STATUS, Integer.toString(cancelResult.a));
        ret.put(MEMO, cancelResult.b);
        ret.put(RESULT, "");
        return ret;
    }

    /**
     * Each segment's key is the text before its first "={", and its value runs from there to the
     * segment's last "}". For example, "resultStatus={9000};memo={};result={ok}" gives
     * resultStatus=9000, memo="" and result=ok. A segment with no "={" makes substring throw, and
     * so does an empty or null input.
     */
    private static Map<String, String> parseResultPairs(String payResult) {
        // key={value};key={value};...
        String[] resultPairs = payResult.split(";");
        String key;
        String prefix;
        Map ret = new HashMap<String, String>();
        for (String resultPair: resultPairs) {
            key = resultPair.substring(0, resultPair.indexOf("={"));
            prefix = key + "={";
            String v = resultPair.substring(resultPair.indexOf(prefix)
                    + prefix.length(), resultPair.lastIndexOf("}"));
            ret.put(key, v);
        }
        return ret;
    }

    /**
     * Returns the text between the first "result={" prefix and the last "}" in the pair;
     * extractValue("memo={hi}", "memo") returns "hi".
     */
    private static String extractValue(String resultPair, String result) {
        String prefix = result + "={";
        return resultPair.substring(resultPair.indexOf(prefix)
                + prefix.length(), resultPair.lastIndexOf("}"));
    }

    public static Map<String, String> parseResult(String payResult) {
        // The default is built first, so a throw from parseResultPairs still leaves the caller a
        // usable map.
        Map resultMap = buildCanceledResult();
        try {
            // 每段按照key,value格式保存内容
            resultMap = parseResultPairs(payResult);
        } catch (Throwable t) {
            Logger.exception(t, "biz: FormatResultEx");
        }
        return resultMap;
    }

}
