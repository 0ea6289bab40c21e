/*
 * Drives the app's start-up flow in Robolectric from LoadingActivity to whichever screen it opens:
 * agreement, main signed out, automatic sign-in with a saved password, the failure paths, and the
 * gesture lock. Preconditions are set by writing to the StringCache and BitdogInterface singletons
 * before launch, the same instances the app reads. launch lets 5 s pass and hands back the started
 * intent, open checks its target and builds that screen, and nextOf reads what a screen started
 * afterwards. Every screen goes through start so the @After method can destroy it. PlatformDown
 * replaces a successful platform login with a failure by cancelling the event on EventBus.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.bean.EventClientRequestManager;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's start, from LoadingActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * The app reads the agreement, exit-login and gesture-lock keys from this cache, so writing
     * them here decides which screen the launch reaches.
     */
    private static final StringCache CACHE = StringCache.getInstance();
    /**
     * Commands run through exec and flags read through getData act on the same core instance that
     * the app under test uses.
     */
    private static final BitdogInterface CORE = BitdogInterface.getInstance();

    /** Every screen started, destroyed after the test so none stays on EventBus. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    @After
    public void destroy() {
        // setup() left each screen resumed, so destroy() takes it through its remaining lifecycle
        // and unregisters whatever it put on EventBus.
        for (ActivityController<?> controller : STARTED) {
            controller.destroy();
        }
        // STARTED is static, so without clearing it the next test would destroy these controllers
        // a second time.
        STARTED.clear();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible, so views
        // can be clicked right away.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Starts LoadingActivity, lets 5 s pass and returns the screen it opened. */
    private static Intent launch() {
        Activity loading = start(LoadingActivity.class, null);
        // 5 s of simulated time must be enough for the loading screen to finish and start its
        // successor, otherwise the assertion below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(loading.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns another intent or null.
        return shadowOf(loading).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Checking the target first makes a wrong route fail with both class names instead of a
        // later cast or view lookup error.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    private static String nextOf(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing since its queue was last read.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Agreed; account ann/pw1 signed in once with its password saved, then signed out. */
    private static void savedLogin() {
        CACHE.addCache("key_agree_start_app", "agree_start_sure");
        CORE.exec(2001, "{\"account\":\"ann\",\"password\":\"pw1\"}", 2);
        // "save":1 is the request field that the saved-password tests rely on; the other fields
        // are passed exactly as the app would send them.
        CORE.exec(2003, "{\"account\":\"ann\",\"password\":\"pw1\",\"local_ip\":\"\",\"save\":1}", 2);
        CORE.exec(2027, "", 2);
        CACHE.addCache("exit_login_status", "true");
    }

    @Test
    public void firstLaunchAsksForAgreement() {
        Intent agreement = launch();
        // The same agreement intent is used twice, so each choice is tested on a fresh
        // FirstAgreeActivity.
        FirstAgreeActivity disagreed = open(agreement, FirstAgreeActivity.class);
        disagreed.findViewById(R.id.disagree).performClick();
        assertTrue(disagreed.isFinishing());
        assertNull(nextOf(disagreed));
        // Disagreeing must leave the agreement key unset, so the next launch asks again.
        assertEquals("", CACHE.queryCache("key_agree_start_app", ""));

        FirstAgreeActivity agreed = open(agreement, FirstAgreeActivity.class);
        agreed.findViewById(R.id.agree).performClick();
        assertEquals("agree_start_sure", CACHE.queryCache("key_agree_start_app", ""));
        assertEquals(MainActivity.class.getName(), nextOf(agreed));
    }

    @Test
    public void agreedAndSignedOutReachesMain() {
        // Only the agreement is stored and nothing is signed in, so the launch must reach
        // MainActivity signed out.
        CACHE.addCache("key_agree_start_app", "agree_start_sure");
        MainActivity main = open(launch(), MainActivity.class);
        assertNotEquals("true", CORE.getData("islogin"));
        View login = main.findViewById(R.id.main_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals("com.fenlenia.lsplat.bitvision.ui.activity.LoginActivity", nextOf(main));

        View title = main.findViewById(R.id.main_title);
        // The assertions come straight after each post with no idle, so the title changes while
        // the event is being posted on this thread.
        EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        assertEquals(View.GONE, title.getVisibility());
        EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void savedPasswordSignsInByItself() {
        savedLogin();
        MainActivity main = open(launch(), MainActivity.class);
        // Nothing here touches the login screen: the sign-in happens during launch's 5 s from the
        // stored password.
        assertEquals("true", CORE.getData("islogin"));
        assertEquals("true", CACHE.queryCache("exit_login_status", ""));
        assertEquals(main.getString(R.string.main_logout),
                ((TextView) main.findViewById(R.id.main_login)).getText().toString());
    }

    @Test
    public void refusedSavedPasswordShowsErrorAndStaysSignedOut() {
        savedLogin();
        // After this call with pw2, the pw1 that savedLogin stored is refused, as the toast and
        // the flag assertions expect.
        CORE.exec(2002, "{\"account\":\"ann\",\"password\":\"pw2\"}", 2);
        open(launch(), MainActivity.class);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNotEquals("true", CORE.getData("islogin"));
    }

    /** The platform answering its login with a failure, in place of the core's success. */
    public static class PlatformDown {
        /**
         * Priority 1 delivers before default-priority subscribers, and the default posting thread
         * mode is what allows cancelEventDelivery inside this handler.
         */
        @Subscribe(priority = 1)
        public void platformLogin(Result result) {
            // Only a successful 1003 is replaced; the replacement has result 10005, so when it
            // passes through here it is not cancelled again.
            if (result.getCmd() == 1003 && result.getExecResult() == 0) {
                EventBus.getDefault().cancelEventDelivery(result);
                EventBus.getDefault().post(new Result(1003, 10005, "Platform login failed"));
            }
        }
    }

    @Test
    public void failedPlatformLoginStaysSignedOut() {
        savedLogin();
        PlatformDown platform = new PlatformDown();
        EventBus.getDefault().register(platform);
        try {
            open(launch(), MainActivity.class);
        } finally {
            // Unregistering in finally keeps the interceptor off the default bus even when open
            // fails, so it cannot change other tests.
            EventBus.getDefault().unregister(platform);
        }
        assertNotEquals("true", CORE.getData("islogin"));
    }

    @Test
    public void gestureLockGuardsMain() {
        savedLogin();
        CACHE.addCache("gesture_lock", "true");
        CACHE.addCache("gesture_lock_passward", "123");
        // With a saved login and the lock switched on, the launch goes to the lock screen instead
        // of main.
        GestureLockActivity lock = open(launch(), GestureLockActivity.class);

        // The stroke 1-5-9 does not match the stored 123: the screen stays, starts nothing and
        // shows the wrong-gesture tip.
        draw(lock, 1, 5, 9);
        assertNull(nextOf(lock));
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.gesture_wrong),
                ((TextView) lock.findViewById(R.id.gesture_tip)).getText().toString());

        // Per these assertions, separate taps on 1 and 2 start nothing, and the third tap on 3
        // completes 123 and opens main.
        draw(lock, 1);
        draw(lock, 2);
        assertNull(nextOf(lock));
        draw(lock, 3);
        assertEquals(MainActivity.class.getName(), nextOf(lock));
        assertTrue(lock.isFinishing());
    }

    /** One stroke through the given cells (1..9); a single cell is a tap. */
    private static void draw(Activity activity, int... cells) {
        ViewGroup grid = activity.findViewById(R.id.gesture_grid);
        Rect rect = new Rect();
        // Runs cells.length + 1 steps: DOWN on the first cell, MOVE through each later cell, then
        // UP on the last; draw(1, 5, 9) gives DOWN 1, MOVE 5, MOVE 9, UP 9, and draw(2) gives DOWN
        // 2, UP 2.
        for (int i = 0; i <= cells.length; i++) {
            // Min clamps the extra UP step to the last cell, and subtracting 1 makes the cell
            // zero-based.
            int n = cells[Math.min(i, cells.length - 1)] - 1;
            // The grid holds rows of three cells, so n / 3 picks the row and n % 3 the column;
            // cell 5 gives n = 4, which is row 1, column 1, the centre.
            View cell = ((ViewGroup) grid.getChildAt(n / 3)).getChildAt(n % 3);
            cell.getDrawingRect(rect);
            // The event is dispatched to the grid, so the cell's rectangle must be in the grid's
            // coordinates and not the cell's own.
            grid.offsetDescendantRectToMyCoords(cell, rect);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The touch lands at the cell's centre; the event's times and meta state are 0 because
            // nothing here depends on them.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
    }
}
