/*
 * Sends the click as an ErrorReporter action named "click." plus the id; for example, 12 becomes
 * "click.12".
 */
package cn.m4399.operate;

/**
 * Reports a click on one of the SDK's buttons, by its id, through the ErrorReporter.
 */
public class ClickEventReporter {

    public static void reportClickEvent(int clickId) {
        new ErrorReporter().setAction("click." + clickId).send();
    }
}
