/*
 * Observers register through java.util.Observable. Every event, whether posted by other code or by
 * the pinger, goes through post, so notification always happens on the main looper. One background
 * thread runs the ping loop, and setPingAddress replaces whatever loop ran before.
 */
package cn.m4399.operate;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tells its observers, on the main thread, about account changes (a UserAccount) and about the
 * latency to the game's ping address (an Integer in milliseconds, 0 when it can't be reached).
 */
public class ReportCenter extends Observable {
    private static final long PING_PERIOD_SECONDS = 5;
    private static final int PING_TIMEOUT_MILLIS = 3000;

    /**
     * Main-looper handler, so observers are called on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so pings never overlap; a slow connect delays the next one.
     */
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> pingTask;

    void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // setChanged must come before notifyObservers in the same run, otherwise
                // Observable skips the notification.
                setChanged();
                notifyObservers(event);
            }
        });
    }

    /**
     * Pings the address ("host:port" or a URL) every few seconds; an empty address stops pinging.
     */
    public void setPingAddress(String address) {
        // The old loop is cancelled with interrupt before anything else, so an empty address or a
        // new one never leaves it running.
        if (pingTask != null) {
            pingTask.cancel(true);
            pingTask = null;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Uri uri = Uri.parse(address.contains("://") ? address : "tcp://" + address);
        final String host = uri.getHost();
        // A missing port (getPort returns -1) falls back to 443 for https and to 80 otherwise;
        // "host:8080" keeps 8080.
        final int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        // Fixed delay with zero initial delay: the first ping runs at once, then each next one
        // starts 5 seconds after the last ends, so a timing-out host is pinged about every 3 + 5
        // seconds.
        pingTask = pinger.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                post(ping(host, port));
            }
        }, 0, PING_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private static Integer ping(String host, int port) {
        long start = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), PING_TIMEOUT_MILLIS);
            // Clamped to at least 1, so a very fast connect is never confused with 0, which means
            // unreachable.
            return (int) Math.max(1, SystemClock.elapsedRealtime() - start);
        } catch (Exception e) {
            return 0;
        }
    }
}
