/*
 * Holds a single shared first-in, first-out queue of banners that are waiting to be shown.
 * BannerWindow adds to it while another banner is on screen and takes the next one from it after a
 * dismiss. Null banners are never queued.
 */
package cn.m4399.operate.component;

import java.util.LinkedList;
import java.util.Queue;

/*
 * 游戏内通知消息队列。
 */
public class BannerQueue {

    private static BannerQueue INSTANCE = new BannerQueue();

    private Queue<BannerWindow> pending = new LinkedList<BannerWindow>();

    public static BannerQueue getInstance() {
        return INSTANCE;
    }

    void clear() {
        pending.clear();
    }

    BannerWindow next() {
        return pending.poll();
    }

    private void enqueue(BannerWindow window) {
        pending.offer(window);
    }

    void add(BannerWindow window) {
        if (window != null) {
            BannerQueue.getInstance().enqueue(window);
        }
    }
}
