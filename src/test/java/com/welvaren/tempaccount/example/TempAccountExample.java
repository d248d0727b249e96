/*
 * Runs one temporary-user request end to end under Robolectric and prints the outcome rather than
 * asserting it. A fresh TempAccountServer gets a game and a provisioned device, and the static
 * ApiHost.baseUrl and DeviceInfo.gameKey are pointed at it before getTempUid is called. Whichever
 * callback runs writes its text into a shared one-slot array.
 */
package com.welvaren.tempaccount.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.ApiHost;
import com.welvaren.tempaccount.login.TempLoginManager;
import com.welvaren.tempaccount.standin.TempAccountServer;
import com.welvaren.tempaccount.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Obtains a temporary user from the stand-in server and prints it:
 * mvn -q test -Dtest=TempAccountExample
 */
@RunWith(RobolectricTestRunner.class)
public class TempAccountExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TempAccountServer server = new TempAccountServer().start();
        server.addGame("example-game");
        server.provisionDevice(context, "example-game");
        ApiHost.baseUrl = server.baseUrl();
        DeviceInfo.gameKey = "example-game";

        // A final one-element array lets the anonymous callback hand back its outcome. Null means
        // no callback has run yet, which is what the loop below waits on.
        final String[] done = {null};
        new TempLoginManager(context).getTempUid(5000, new OnGetTempUserCallBack() {
            @Override
            public void onSuccess(TempUser user) {
                done[0] = "temp user: suid=" + user.suid + " username=" + user.username;
            }

            @Override
            public void onFailed(int code, String msg) {
                done[0] = "failed: " + code + " " + msg;
            }

            @Override
            public void onCancel() {
                done[0] = "cancelled";
            }
        });
        // Waits at most 500 rounds of about 10 ms, roughly five seconds. Each round idles
        // Robolectric's main looper so that posted work can run, then sleeps in real time. If no
        // callback arrives in that span, "null" is printed.
        for (int i = 0; i < 500 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(done[0]);
        server.stop();
    }
}
