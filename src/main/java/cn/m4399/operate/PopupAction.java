/*
 * Turns an action string into a popup action, and any string it does not recognise becomes
 * CLOSE_POPUP.
 */
package cn.m4399.operate;

public enum PopupAction {
    EXIT_GAME,
    IMPROVE_INFO,
    SWITCH_ACCOUNT,
    CLOSE_POPUP,
    NEW_POPUPS;

    static PopupAction parse(String value) {
        PopupAction action = CLOSE_POPUP;

        // A switch on a String throws NullPointerException when value is null, so callers must
        // pass a non-null string.
        switch (value) {
            case "exit_game":
                action = EXIT_GAME;
                break;
            case "wssfxx":
                action = IMPROVE_INFO;
                break;
            case "switch_account":
                action = SWITCH_ACCOUNT;
                break;
            case "new_popups":
                action = NEW_POPUPS;
                break;
            default:
        }
        return action;
    }
}
