/*
 * Base activity that, on creation, starts its own background handler thread, creates a task queue
 * bound to the creating thread, and reads three theme flags that later decide how initContentView
 * builds the toolbar and content frame. The lifecycle callbacks keep the started and resumed
 * flags, the static instance counters and the queue's started state in step, and the queue is
 * cleared on every stop. A back press is consumed after state has been saved, while the current
 * queued task is blocking, or when onboarding dismisses a view. A permission result reruns the
 * current task if it is retryable. Subclasses supply content through inflateContentView,
 * setContentLayout or initContentView after onCreate, because those calls set the content view and
 * look up the content frame.
 */
package com.dradatro.android.common.ui.activities.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.behaviour.handler.BehaviourActivity;
import com.dradatro.android.common.queue.QueueTask;
import com.dradatro.android.common.queue.TaskQueue;
import com.dradatro.android.common.ui.layout.DrawShadowFrameLayout;
import com.dradatro.android.common.util.DradatroBaseApplication;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.onboarding.OnboardingManager;

public abstract class BaseActivity extends BehaviourActivity implements ActivityHost {
    /**
     * These counters are shared by every subclass instance: created but not destroyed, started but
     * not stopped, and resumed but not paused.
     */
    private static volatile int activeInstances = 0;
    private static volatile int startedInstances = 0;
    private static volatile int resumedInstances = 0;
    private HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * This handler is static, so each instance's onCreate replaces it with a handler on the thread
     * running that onCreate.
     */
    public static Handler uiHandler;
    private MenuItem menuItem;
    /**
     * This flag is kept apart from the menu item so that onCreateOptionsMenu can apply it whenever
     * the menu is rebuilt.
     */
    private boolean menuItemVisible = false;
    private boolean started;
    private boolean resumed;
    private boolean hasToolbar;
    private boolean hasTransparentToolbar;
    private boolean toolbarOverlay;
    private Toolbar toolbar;
    private FrameLayout contentContainer;
    /**
     * This is set in onSaveInstanceState and cleared in onResume; while it is true, isBackHandled
     * consumes every back press.
     */
    private boolean instanceStateSaved = false;
    protected TaskQueue tracker;
    protected DrawShadowFrameLayout shadowLayout;

    @Override
    public final TaskQueue getTracker() {
        return this.tracker;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // new instance created
        super.onCreate(savedInstanceState);
        // Each instance gets its own thread, named after the concrete class, and onDestroy quits
        // it.
        backgroundThread = new HandlerThread(getClass().getName() + ".unimportantStuffHandlerThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        uiHandler = new Handler();
        // Handler() binds to the looper of the thread calling onCreate, so the queue's work is
        // posted to that thread.
        this.tracker = new TaskQueue(new Handler());
        BaseActivity.activeInstances++;
        TypedValue value = new TypedValue();
        // A fresh TypedValue is used for each attribute, so no value from the previous lookup
        // carries into the next flag.
        getTheme().resolveAttribute(R.attr.hasToolbar, value, true);
        hasToolbar = value.data != 0;
        value = new TypedValue();
        getTheme().resolveAttribute(R.attr.hasTransparentToolbar, value, true);
        hasTransparentToolbar = value.data != 0;
        value = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbarOverlay, value, true);
        toolbarOverlay = value.data != 0;
    }

    /**
     * The view is inflated without being attached and handed to initContentView, which sets the
     * activity's content view and adds the child to the content frame.
     */
    public final void inflateContentView(int layoutResID) {
        View child = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
        initContentView(child);
    }

    /**
     * Same as inflateContentView.
     */
    public final void setContentLayout(int layoutResID) {
        inflateContentView(layoutResID);
    }

    /**
     * Each call replaces the whole content view, so any child added earlier is lost. A null
     * childView leaves the frame empty.
     */
    public void initContentView(View childView) {

        // let's initialize the toolbar if we have one
        if (hasToolbar) {
            setContentView(R.layout.activity_base_toolbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            shadowLayout = (DrawShadowFrameLayout) findViewById(R.id.content_frame);
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_navigation);
            // For a transparent or overlay toolbar, the content frame is unanchored from below the
            // toolbar, so the content is drawn underneath it.
            if (hasTransparentToolbar || toolbarOverlay) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
                RelativeLayout.LayoutParams frameLayoutLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                // An overlay toolbar is fully transparent. A transparent-only toolbar is black at
                // alpha 0x44, which is 68/255, about 27% opaque.
                toolbar.setBackgroundColor(toolbarOverlay ? 0x00000000 : 0x44000000);
                // removeRule exists from API 17. On older versions, re-adding BELOW with anchor 0
                // clears the rule instead.
                if (Build.VERSION.SDK_INT >= 17) {
                    frameLayoutLayoutParams.removeRule(RelativeLayout.BELOW);
                } else {
                    frameLayoutLayoutParams.addRule(RelativeLayout.BELOW, 0);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    toolbar.setElevation(0);
                }
                
                // Add a margin for the phone status bar
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                    RelativeLayout.LayoutParams toolbarLayoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    toolbarLayoutParams.topMargin = DradatroUtils.getStatusBarHeight(this);
                }
            }
            setSupportActionBar(toolbar);
        } else {
            setContentView(R.layout.activity_base);
        }
        // This is the same frame that was found as shadowLayout in the toolbar layout; it is
        // looked up again so the no-toolbar layout is covered too.
        contentContainer = (FrameLayout) findViewById(R.id.content_frame);
        if (childView != null) {
            contentContainer.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(b.a.a.a.b_2.a(base));
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    protected void onStart() {
        super.onStart();
        this.started = true;
        // The queue is told the activity is started only after the started flag is set, so
        // isStarted already returns true for anything the queue triggers.
        tracker.setStarted(true);
        activityInterceptor.onActivityStarted(this);
        BaseActivity.startedInstances++;
        // In screenshot mode, stable fullscreen system UI flags are applied again on every start.
        if (ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        ((DradatroBaseApplication) getApplication()).trackAppStart(this);
    }

    protected void onStop() {
        super.onStop();
        this.started = false;
        // Pending queue work is discarded on every stop before the queue is marked as not started.
        tracker.clear();
        tracker.setStarted(false);
        activityInterceptor.onActivityStopped(this);
        // Because this matches the increment in onStart, hasStartedActivities is true while any
        // subclass instance is between onStart and onStop.
        BaseActivity.startedInstances--;
        ((DradatroBaseApplication) getApplication()).trackAppStop(this);
    }

    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Once the activity is resumed after saving state, back presses are processed normally
        // again.
        this.instanceStateSaved = false;
        BaseActivity.resumedInstances++;
    }

    protected void onPause() {
        super.onPause();
        this.resumed = false;
        BaseActivity.resumedInstances--;
    }

    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.activeInstances--;
        // Quitting the looper means later posts to backgroundHandler are not run.
        backgroundThread.quit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        // The item reference is refreshed on each rebuild, and the stored visibility flag is
        // applied to it.
        menuItem = menu.findItem(R.id.menu_base_item);
        menuItem.setVisible(menuItemVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean isStarted() {
        // This returns false as soon as the activity is finishing, even before onStop has run.
        return started && !isFinishing();
    }

    public final boolean isInForeground() {
        return resumed;
    }

    public void showMenuItem() {
        menuItemVisible = true;
        requestMenuRefresh();
    }

    public void hideMenuItem() {
        menuItemVisible = false;
        requestMenuRefresh();
    }

    private void requestMenuRefresh() {
        // The menu is invalidated through runOnUiThread, so showMenuItem and hideMenuItem can be
        // called from any thread, including the background handler's thread.
        runOnUiThread(new Runnable() {
            public final void run() {
                supportInvalidateOptionsMenu();
            }
        });
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.instanceStateSaved = true;
    }

    /**
     * Returns true when the press is consumed. For example, if state is not saved, the current
     * task is null and onboarding dismisses nothing, the result is false and the default back
     * handling runs.
     */
    protected boolean isBackHandled() {
        boolean backHandled = true;
        // once the instance state is saved, the back press is consumed
        if (!instanceStateSaved) {
            QueueTask currentTask = tracker.getCurrent();

            // a blocking task consumes the back press
            if ((currentTask == null || !currentTask.isBlocking())) {
                // otherwise the onboarding may consume it by dismissing its view
                if (!OnboardingManager.getInstance().dismissView()) {
                    backHandled = false;
                }
            }

        }
        return backHandled;
    }

    public void onBackPressed() {
        if (!isBackHandled()) {
            try {
                // Any exception from the default back handling is caught and ignored, so the press
                // has no further effect.
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The retry runs whatever the grant results are, as long as the current task is retryable.
        QueueTask currentTask = tracker.getCurrent();
        if (currentTask != null && currentTask.isRetryable()) {
            tracker.runNext();
        }

    }

    protected static boolean hasStartedActivities() {
        return BaseActivity.startedInstances > 0;
    }

    @Override
    protected final boolean shouldEvaluateRules() {
        return false;
    }

    /**
     * This applies only to the menu key, on API 16 or lower, when the manufacturer string is
     * exactly LGE; other keys and devices get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent e){
        if(keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            if(Build.MANUFACTURER.compareTo("LGE")==0){
                // swallow the menu key on LG devices; onKeyUp opens the options menu
                return true;
            }
        }
        return super.onKeyDown(keyCode, e);
    }
    public boolean onKeyUp(int keyCode, KeyEvent e){
        // This pairs with onKeyDown: since the key-down was swallowed, the options menu is opened
        // here instead.
        if(keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            if(Build.MANUFACTURER.compareTo("LGE")==0){
                openOptionsMenu();
                return true;
            }
        }
    	return super.onKeyUp(keyCode, e);
    }
}
