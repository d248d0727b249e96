/*
 * Sends the event through a fresh ErrorReporter, with the key as its action and the detail's JSON
 * text as its response.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Reports a statistics event with its details through the ErrorReporter.
 */
public class StatsReporter {

    public static void report(String key, JSONObject detail) {
        // A null detail is sent as the text "null".
        new ErrorReporter().setAction(key).setErrorResponse(String.valueOf(detail)).send();
    }
}
