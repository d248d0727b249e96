/*
 * Watches one activity's content view and lifecycle, and forwards size changes plus start, stop
 * and destroy events to a single callback. Listeners are registered at construction and removed by
 * detach, which also runs after the destroy event. setCallback registers them again only if a
 * detach came first, tracked by the attached flag.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

class ActivityLayoutWatcher implements Application.ActivityLifecycleCallbacks,
                                       View.OnLayoutChangeListener {

  private final View contentView;
  private final Activity activity;
  private ActivityCallback callback;
  /**
   * True while the layout listener and lifecycle callbacks are registered; it keeps setCallback
   * from registering them twice.
   */
  private boolean attached;

  ActivityLayoutWatcher(Activity activity) {
    this.activity = activity;

    contentView = activity.findViewById(android.R.id.content);

    attached = true;
    contentView.addOnLayoutChangeListener(this);
    activity.getApplication().registerActivityLifecycleCallbacks(this);
  }

  void setCallback(ActivityCallback callback) {
    this.callback = callback;
    // Already registered by the constructor or an earlier call, so only the callback is swapped.
    if (attached) return;

    attached = true;
    contentView.addOnLayoutChangeListener(this);
    activity.getApplication().registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Lifecycle callbacks arrive for every activity of the application, so events are passed on
    // only for the watched one.
    if (callback != null && activity == this.activity) {
      callback.onActivityDestroyed2(activity);
      // Detach clears the callback, so nothing more is delivered until setCallback is called
      // again.
      detach();
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (callback != null && activity == this.activity) {
      callback.onActivityStarted2(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (callback != null && activity == this.activity) {
      callback.onActivityStopped2(activity);
    }
  }

  /**
   * 内容视图布局变化时通知新的宽高
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                             int oldTop, int oldRight, int oldBottom) {
    if (callback == null || activity.isFinishing()) return;
    // Sends the new size, not the change: for example, left 0 and right 1080 give a width of 1080.
    callback.onSizeChanged(right - left, bottom - top);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  void detach() {
    attached = false;
    callback = null;

    contentView.removeOnLayoutChangeListener(this);
    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
  }

  interface ActivityCallback extends FloatLayoutListener {
    void onActivityDestroyed2(Activity activity);
    void onActivityStarted2(Activity activity);
    void onActivityStopped2(Activity activity);
  }

  interface FloatLayoutListener {
    void onSizeChanged(int width, int height);
  }
}
