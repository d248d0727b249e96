/*
 * Checks which single callback TempLoginManager.getTempUid ends in for a provisioned device, a
 * device with no stored id, an unknown or empty game key, a timeout and a cancel. setUp starts a
 * new TempAccountServer with one game for every test and resets the static ApiHost and DeviceInfo
 * fields, so nothing set in one test carries into the next; tearDown stops the server. Each test
 * starts a request through request(), then idles Robolectric's main looper, either through
 * Recorder.await or directly, and compares Recorder.events as text.
 */
package com.welvaren.tempaccount.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.standin.TempAccountServer;
import com.welvaren.tempaccount.util.DeviceInfo;
import com.welvaren.tempaccount.util.ErrorCodeMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TempLoginManagerTest {
    static final String GAME_KEY = "game-key-1";
    TempAccountServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new TempAccountServer().start();
        server.addGame(GAME_KEY);
        // These fields are static and shared by every test, so each test sets them again; baseUrl
        // must follow the server started just above.
        ApiHost.baseUrl = server.baseUrl();
        DeviceInfo.gameKey = GAME_KEY;
        DeviceInfo.clientId = "";
        DeviceInfo.clientKey = "";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void deliversTheSuidOfTheStoredDeviceId() throws Exception {
        server.provisionDevice(context, GAME_KEY);
        Recorder first = request(new TempLoginManager(context), 5000);
        first.await();
        TempUser user = first.users.get(0);
        assertTrue(user.suid.length() > 0);
        assertEquals("tmp" + user.suid, user.username);

        // A second manager instance must get the same suid. This shows the id follows the device
        // provisioned on the server, not the manager object.
        Recorder again = request(new TempLoginManager(context), 5000);
        again.await();
        assertEquals(user.suid, again.users.get(0).suid);
    }

    @Test
    public void failuresArriveMapped() throws Exception {
        DeviceInfo.gameKey = "";
        Recorder notInited = request(new TempLoginManager(context), 5000);
        notInited.await();
        assertEquals("[-1 should call init first]", notInited.events.toString());

        // The server knows no such game: raw -41, reported as -4 with the server's reason.
        DeviceInfo.gameKey = "unknown-game";
        Recorder unknown = request(new TempLoginManager(context), 5000);
        unknown.await();
        assertEquals("[-4 没有找到游戏对应关系]", unknown.events.toString());
        // a body the transport marks as an error: raw -6, reported as -6
        assertEquals(-6, ErrorCodeMapper.mapErrorCode(-6));
    }

    @Test
    public void aDeviceWithoutStoredIdGetsNoUser() throws Exception {
        Recorder recorder = request(new TempLoginManager(context), 5000);
        recorder.await();
        // With no provisionDevice call the request still ends in onSuccess, exactly once, but it
        // delivers null instead of a user.
        assertEquals(1, recorder.users.size());
        assertNull(recorder.users.get(0));
    }

    @Test
    public void timeoutEndsTheRequestAndLaterAnswersAreDropped() throws Exception {
        server.provisionDevice(context, GAME_KEY);
        server.setDelay(800);
        Recorder recorder = request(new TempLoginManager(context), 300);
        // idleFor advances the looper's clock by the 300 ms timeout without waiting in real time.
        // The timeout therefore fires while the server's 800 ms answer is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[-2 time out]", recorder.events.toString());
        // The sleep runs in real time past the 800 ms delay, so the late answer has come back.
        // Idling after it must add nothing, leaving the single timeout event.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void cancelReportsOnCancelAndNothingElse() throws Exception {
        server.setDelay(300);
        TempLoginManager manager = new TempLoginManager(context);
        Recorder recorder = request(manager, 5000);
        // The cancel comes while the 300 ms delayed answer is still outstanding. The 700 ms sleep
        // below outlasts that delay, so a count of 1 shows the answer was not delivered after the
        // cancel.
        manager.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", recorder.events.toString());
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.events.size());
    }

    /**
     * Returns the Recorder at once without waiting, so a test can cancel or advance the clock
     * before any result arrives.
     */
    static Recorder request(TempLoginManager manager, long timeout) {
        Recorder recorder = new Recorder();
        manager.getTempUid(timeout, recorder);
        return recorder;
    }

    /**
     * Records callbacks in arrival order. onSuccess adds the user, which may be null, to users and
     * "user" to events. A failure is recorded as "code msg" and a cancel as "cancel". Tests
     * compare events through List.toString, for example "[-2 time out]".
     */
    static class Recorder implements OnGetTempUserCallBack {
        final List<String> events = new ArrayList<String>();
        final List<TempUser> users = new ArrayList<TempUser>();

        @Override
        public void onSuccess(TempUser user) {
            users.add(user);
            events.add("user");
        }

        @Override
        public void onFailed(int code, String msg) {
            events.add(code + " " + msg);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        /** Runs the main looper until the first result arrives. */
        void await() throws InterruptedException {
            // Up to 500 rounds of about 10 ms each. The assertion after the loop fails both when
            // nothing arrived and when more than one callback ran during the final round.
            for (int i = 0; i < 500 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, events.size());
        }
    }
}
