/*
 * Runs a whole session the way a game would, printing each callback's answer and keeping it in
 * answers so the run can wait on their count. GameActivity's onCreate starts the SDK through
 * SPGameController. run then logs in on the platform's dialog, sends game data, pays, asks for
 * certification, opens the user centre and exits. Each step waits until answers reaches its own
 * position before the next starts: init 1, login 2, game data 3, pay 4, certification 5, user
 * centre 6, exit 7.
 */
package com.sp.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.sp.sdk.SpGame;
import com.sp.sdk.SpTestPlatform;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A game as it uses the SDK, against the stand-in servers; prints what each call returned:
 * mvn -q test -Dtest=SpGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class SpGameExample {
    /**
     * Static so GameActivity's init callback can reach it; the counts in run assume it starts
     * empty.
     */
    private static final List<String> answers = new ArrayList<>();

    /** The game's activity: it starts the SDK when it is created. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Portrait orientation; the init answer is printed with its code and message.
            SPGameController.getInstance().onCreate(this, savedInstanceState, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new InitCallback() {
                @Override
                public void onResult(int code, String msg) {
                    print("init: " + code + " " + msg);
                }
            });
        }
    }

    private static void print(String answer) {
        System.out.println(answer);
        answers.add(answer);
    }

    private static void waitForAnswers(int count) throws Exception {
        // Uses >= rather than ==, so an answer that arrives early does not stall the wait.
        SpTestPlatform.waitFor(() -> answers.size() >= count);
    }

    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        SpGame servers = new SpGame(0);
        servers.platform.addUser("player01", "secret1");
        // Reset before the activity is created, so the wait below passes only when this init sets
        // it to 1.
        MasterAPI.getInstance().qrcode_login = -1;
        // Building the activity runs onCreate and so starts the SDK, which gives the first answer.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitForAnswers(1);
        SpTestPlatform.waitFor(() -> MasterAPI.getInstance().qrcode_login == 1);

        SPGameController.getInstance().login(new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                print("login: " + result.getStatus() + " " + result.getUsername());
            }
        });
        // the player types the account into the platform's login dialog
        SpTestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(XResourceUtil.getId(game, "et_login_username"))).setText("player01");
        ((TextView) dialog.findViewById(XResourceUtil.getId(game, "et_login_password"))).setText("secret1");
        dialog.findViewById(XResourceUtil.getId(game, "btn_login_login")).performClick();
        waitForAnswers(2);

        GameData data = new GameData();
        data.setServerid("s1");
        data.setRoleName("hero");
        data.setLevel("1");
        SPGameController.getInstance().setGameData(data, 2);
        // setGameData has no callback, so this line prints its own answer, the third.
        print("game data: sent, entering server s1");

        SPGameController.getInstance().pay("6", "60 gems", "gems", "order-1", new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                print("pay: " + order.getStatus() + " (the order is placed, unpaid)");
            }
        });
        // The pay answer is the fourth.
        waitForAnswers(4);

        SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String msg) {
                print("certification: " + code + " " + msg);
            }
        });
        waitForAnswers(5);

        SPGameController.getInstance().getPersonalCenter();
        // Sixth answer: the class of the dialog the user centre opened.
        print("user centre: " + ShadowDialog.getLatestDialog().getClass().getSimpleName());

        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                print("exit: " + code);
            }
        });
        // Confirm on the exit dialog gives the seventh answer.
        ShadowDialog.getLatestDialog().findViewById(XResourceUtil.getId(game, "sp_dialog_confirm")).performClick();
        waitForAnswers(7);
        // Stops the servers once the last answer is in.
        servers.stop();
    }
}
