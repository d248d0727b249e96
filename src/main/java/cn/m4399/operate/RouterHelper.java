/*
 * Builds explicit intents for the game-box package and passes them to launchIntent, which hands
 * them to NoticeToast.launch. Most go through the router action with a route id, the account's
 * boxId as game_id and a source key. Calls that need a result go straight to
 * startActivityForResult and log failures instead of throwing. Only openLinkWithTitle stays inside
 * the app.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

/**
 * Routes into the game-box app: each call starts the game box's router activity with a route id
 * and its parameters. The callers check isActionSupported first; web pages open in an HtmlDialog.
 */
public class RouterHelper {
    /**
     * Every intent here is limited to this package, so no other app receives it.
     */
    static final String GAME_BOX = "com.m4399.gamecenter";
    static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";
    static final String ACTION_FORUMS_DETAILS = "com.m4399.gamecenter.action.FORUMS_DETAILS";
    static final String ACTION_ZONE_TOPIC = "com.m4399.gamecenter.action.ZONE_TOPIC";
    /** Route ids of the game box's pages. */
    static final int ROUTE_GAME_CIRCLE = 4;
    static final int ROUTE_CIRCLE_ITEM = 5;
    static final int ROUTE_RECOMMEND_ITEM = 6;
    static final int ROUTE_SHARE_SCREENSHOT = 7;

    public static boolean isActionSupported(String action) {
        // Asks ActivityStateHelper whether the game box can resolve the action.
        return ActivityStateHelper.canResolve(action, GAME_BOX);
    }

    public static void launchIntent(Activity activity, Intent intent) {
        // A null intent is ignored instead of being passed on.
        if (intent != null) {
            NoticeToast.launch(activity, intent);
        }
    }

    private static Intent router(int routeId, String extraKey) {
        // Shared base for route intents; putExtra on an existing key replaces the value, so
        // callers can override game_id afterwards.
        return new Intent(ACTION_ROUTER).setPackage(GAME_BOX)
                .putExtra("route_id", routeId)
                .putExtra("game_id", OperateContext.getInstance().getAccountInfo().boxId)
                .putExtra("extra_from", extraKey);
    }

    public static void openRouterTab(Activity activity, int tab) {
        launchIntent(activity, router(tab, "extra_main_api"));
    }

    public static void openPageForResult(Activity activity, int requestCode, int page, String extraKey) {
        // Failures, such as ActivityNotFoundException, are logged with the page id and not
        // rethrown, so the caller then gets no onActivityResult.
        try {
            activity.startActivityForResult(router(page, extraKey), requestCode);
        } catch (Exception e) {
            Logger.exception(e, "Open game box page %s failed", page);
        }
    }

    public static void openRouter(Activity activity, int routeId, Object routeParam, String extraKey) {
        // The parameter always travels as its String.valueOf text, so null becomes "null".
        launchIntent(activity, router(routeId, extraKey).putExtra("route_param", String.valueOf(routeParam)));
    }

    public static void startForResult(Fragment fragment, String action, int requestCode) {
        try {
            // Unlike the router calls, this sends only the bare action, with no game_id.
            fragment.startActivityForResult(new Intent(action).setPackage(GAME_BOX), requestCode);
        } catch (Exception e) {
            Logger.exception(e, "Start %s failed", action);
        }
    }

    public static void openForum(Activity activity) {
        // Carries the account's forum id instead of a route id.
        launchIntent(activity, new Intent(ACTION_FORUMS_DETAILS).setPackage(GAME_BOX)
                .putExtra("forums_id", OperateContext.getInstance().getAccountInfo().forumsId));
    }

    /**
     * Starts the game box's activity for an action of the game config.
     */
    public static void openLink(Activity activity, String action) {
        launchIntent(activity, new Intent(action).setPackage(GAME_BOX)
                .putExtra("game_id", OperateContext.getInstance().getAccountInfo().boxId));
    }

    public static void open(Activity activity, String url) {
        // The url goes as the intent's data rather than as an extra, under route 0.
        launchIntent(activity, router(0, "extra_main_api").setData(Uri.parse(url)));
    }

    public static void openLinkWithTitle(Activity activity, String url, int titleRes) {
        // Shows the url in an in-app HtmlDialog titled from titleRes instead of launching the game
        // box.
        new HtmlDialog(activity, url, 0, new AbsDialog.DialogBuilder().setTitleRes(titleRes)).show();
    }

    public static void openGameCircle(Activity activity) {
        launchIntent(activity, router(ROUTE_GAME_CIRCLE, "extra_main_api"));
    }

    public static void openCircleItem(Activity activity, int tid, int forumId, String extra) {
        // tid and forums_id travel as int extras beside the route id.
        launchIntent(activity, router(ROUTE_CIRCLE_ITEM, "extra_main_api")
                .putExtra("tid", tid).putExtra("forums_id", forumId));
    }

    public static void openRecommendItem(Activity activity, int tab, int gameId) {
        // putExtra replaces the game_id set by router, so the given gameId wins over the account's
        // boxId.
        launchIntent(activity, router(ROUTE_RECOMMEND_ITEM, "extra_main_api")
                .putExtra("tab", tab).putExtra("game_id", gameId));
    }

    public static void openZoneTopic(Activity activity) {
        // The bare action, with no extras.
        launchIntent(activity, new Intent(ACTION_ZONE_TOPIC).setPackage(GAME_BOX));
    }

    public static void openGameBox(Activity activity, String screenshotPath) {
        // The screenshot path is passed as a string extra beside the route id.
        launchIntent(activity, router(ROUTE_SHARE_SCREENSHOT, "extra_main_api")
                .putExtra("screenshot_path", screenshotPath));
    }
}
