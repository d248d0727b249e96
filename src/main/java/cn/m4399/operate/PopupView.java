/*
 * The ball as its controller sees it. showMessageWith adds an action for the message's link,
 * showPopup sets the tap callback, and onBackPressed passes a back press on.
 */
package cn.m4399.operate;

/**
 * The floating ball as its controller drives it: shown or dismissed, with messages beside it, a
 * status (the ping), a red dot when there is something to look at, and a listener for its taps.
 */
interface PopupView {
    void show();

    void dismiss();

    boolean isShowing();

    void showMessage(PopupConfig.FloatMessage message);

    void showMessageWith(PopupConfig.FloatMessage message, PopupConfig.FloatAction action);

    void showPopup(PopupConfig.Callback callback);

    void setStatus(int status);

    void setCancelable(boolean cancelable);

    void onBackPressed();
}
