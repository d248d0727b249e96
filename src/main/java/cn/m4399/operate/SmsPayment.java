/*
 * Sends the payment SMS once the server returns an order. It registers a receiver for the send
 * result, creates a progress dialog, starts a one-second tick, and sends the order text to the
 * number from the response. Whichever comes first, the send-result broadcast or the tick timeout,
 * calls finishSending. finishSending unregisters the receiver, dismisses the dialog and stops the
 * ticks, then either shows the SMS timer screen or ends the payment with an error result.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;

import cn.m4399.operate.recharge.model.PayResult;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONObject;

public class SmsPayment extends BasePayTask {
    /**
     * Ticks at one to ten seconds reschedule; the tick at about eleven seconds sees the count at
     * 10 and times out.
     */
    private static final int MAX_TICKS = 10;
    private static final int MSG_SENT = 1;
    private static final int MSG_TICK = 3;

    // Result of sms send
    private static final int RESULT_OK = 4;
    private static final int RESULT_TIMEOUT = 5;
    private static final int RESULT_ERROR = 6;

    private PendingIntent sentIntent;
    private BroadcastReceiver sentReceiver;

    private ProgressDialog progressDialog;

    /**
     * Counts timeout ticks, not resend attempts, and it only ever grows.
     */
    private int retryCount = 0;
    private boolean sendFinished = false;
    /**
     * Built without a Looper argument, so messages run on the looper of the thread that constructs
     * this SmsPayment.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENT: {
                    // arg1 carries the send result already mapped to RESULT_OK or RESULT_ERROR.
                    finishSending(msg.arg1);
                    break;
                }
                case MSG_TICK: {
                    if (retryCount < MAX_TICKS) {
                        // Once the broadcast has set sendFinished, the tick chain stops
                        // rescheduling itself.
                        if (!sendFinished) {
                            retryCount++;
                            timeoutHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                        }

                    } else {
                        sendFinished = true;
                        finishSending(RESULT_TIMEOUT);
                    }
                    break;
                }
            }
            return false;
        }
    });

    public SmsPayment(FragmentActivity activity, int rechargeType) {
        super(activity, rechargeType);
    }

    protected void onSmsSent() {
        showSmsTimerFragment();
    }

    protected void registerSentReceiver() {

        Intent sentIntentR = new Intent("SENT_SMS_ACTION");
        // The PendingIntent and the receiver filter use the same action string, so the system's
        // send-status broadcast reaches this receiver.
        sentIntent = PendingIntent.getBroadcast(activity, 0, sentIntentR, 0);

        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent in) {
                // Convert result to the result code of recharge result
                int resultCode = (getResultCode() != Activity.RESULT_OK) ? RESULT_ERROR : RESULT_OK;

                sendFinished = true;
                // The result goes through the handler rather than being handled in onReceive, so
                // finishSending runs in message order on the handler's thread.
                timeoutHandler.obtainMessage(MSG_SENT, resultCode, 0).sendToTarget();
            }
        };

        IntentFilter sentFilter = new IntentFilter("SENT_SMS_ACTION");
        activity.registerReceiver(sentReceiver, sentFilter);
    }

    protected void unregisterSentReceiver() {
        // Does nothing if registerSentReceiver has not run yet.
        if (sentReceiver != null) {
            activity.unregisterReceiver(sentReceiver);
        }
    }

    private void finishSending(int result) {
        unregisterSentReceiver();
        // progressDialog is created in onOrderReceived before the send, so every path that reaches
        // here has one.
        progressDialog.dismiss();
        // Removing pending ticks stops a timeout from firing after a broadcast result has arrived.
        timeoutHandler.removeMessages(MSG_TICK);

        if (result == RESULT_OK) {
            onSmsSent();
        } else {
            // A timeout and any other failure get different messages, and PayResult carries the
            // internal code 5 or 6 along with orderId.
            String msg = (result == RESULT_TIMEOUT)
                    ? ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_send_sms_timeout"))
                    : ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_send_error"));
            onPayFinished(new PayResult(rechargeType, result, msg, orderId, null));
        }
    }

    @Override
    protected void onOrderReceived(JSONObject result) {
        registerSentReceiver();

        SmsManager smsManager = SmsManager.getDefault();
        progressDialog = new ProgressDialog(activity, ResourceUtil.getStringRes("m4399_rec_on_recharging"));

        try {
            // The tick is queued before the send, so a send that never reports back still times
            // out.
            timeoutHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
            // The number and text come from "phone_num" and "order_msg"; a missing key gives an
            // empty string through optString.
            smsManager.sendTextMessage(result.optString("phone_num"), null
                    , result.optString("order_msg"), sentIntent, null);

        } catch (Exception tryCatchSendSmsForSystemIntercept) {
            // A send that throws ends the payment at once with RESULT_ERROR, and finishSending
            // drops the tick that is already queued.
            finishSending(RESULT_ERROR);
            Logger.error("An error occured when send sms, maybe system intercept it: " + tryCatchSendSmsForSystemIntercept.getMessage());
        }
    }

    public static class Factory implements RechargeFlow.Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int rechargeType) {
            // Each call creates a new SmsPayment, so tick count and receiver state are never
            // shared between flows.
            return new SmsPayment(activity, rechargeType);
        }
    }
}
