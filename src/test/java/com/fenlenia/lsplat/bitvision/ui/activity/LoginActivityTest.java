/*
 * Covers registration, sign-in, sign-out and the login history through LoginActivity, opened from
 * the main screen's login entry as a user would. start checks each intent's target, builds the
 * screen and runs due looper tasks, and click does the same after a tap, so the toasts, flags and
 * started intents can be read right away. State is set and checked through the BitdogInterface and
 * StringCache singletons the app uses. Some tests post core Result events on EventBus directly, to
 * make the login screen see answers the core would not give. Every screen started is destroyed
 * after the test.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in and the login history, through LoginActivity as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final BitdogInterface CORE = BitdogInterface.getInstance();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    /**
     * A null intent skips the check; Robolectric then builds the screen with a default intent.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Opens LoginActivity through the main screen's login entry. */
    private LoginActivity openLogin() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_login).performClick();
        // The login screen is built from the intent that the main screen queued, so it starts
        // exactly as the main screen's click asks.
        return start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void idle() {
        // idle() runs only the tasks already due and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String shown(Activity activity, int id) {
        return text(activity, id).getText().toString();
    }

    @Test
    public void registeredAccountSignsIn() {
        LoginActivity login = openLogin();
        // The register button starts RegisterActivity, whose intent is read from the login
        // screen's queue.
        click(login.findViewById(R.id.register));
        RegisterActivity register = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        text(register, R.id.form_account).setText("ann");
        click(register.findViewById(R.id.form_submit));
        // An account with no password gets the paw_null toast, and the register form stays open.
        String pawNull = login.getString(R.string.paw_null);
        assertEquals(pawNull, ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        text(register, R.id.form_password).setText("pw1");
        click(register.findViewById(R.id.form_submit));
        assertEquals(login.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // An empty password is refused before anything is sent (a sent one would toast an error).
        text(login, R.id.username).setText("ann");
        click(login.findViewById(R.id.login));
        assertEquals(pawNull, ShadowToast.getTextOfLatestToast());
        // A wrong one shows the core's error and the screen stays.
        text(login, R.id.password).setText("bad");
        click(login.findViewById(R.id.login));
        // The expected error comes from running the same wrong login on the core directly, so the
        // test does not hard-code the core's message.
        assertEquals(CORE.exec(2003, "{\"account\":\"ann\",\"password\":\"bad\"}", 2).getObj(),
                ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Each tap on the save toggle flips it, the first one too: "1", "0", "1".
        for (String saved : new String[] {"1", "0", "1"}) {
            click(login.findViewById(R.id.save_psw));
            // Each tap must write the new state to save_psw at once.
            assertEquals(saved, StringCache.getInstance().queryCache("save_psw", ""));
        }

        text(login, R.id.password).setText("pw1");
        click(login.findViewById(R.id.login));
        // The right password closes the login screen and starts main, where both sign-in flags
        // must read true.
        assertTrue(login.isFinishing());
        MainActivity main = start(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals("true", CORE.getData("islogin"));
        assertEquals("true", StringCache.getInstance().queryCache("exit_login_status", ""));
        assertEquals(main.getString(R.string.main_logout), shown(main, R.id.main_login));

        // Sign out opens the login screen, signed out, whose history pre-fills the saved password.
        click(main.findViewById(R.id.main_login));
        LoginActivity again = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        // Signing out sets both flags to false before the login screen opens.
        assertEquals("false", CORE.getData("islogin"));
        assertEquals("false", StringCache.getInstance().queryCache("exit_login_status", ""));
        assertEquals("ann", shown(again, R.id.username));
        assertEquals("pw1", shown(again, R.id.password));
        // A fresh main screen after sign-out shows the login label again.
        assertEquals(main.getString(R.string.main_login), shown(start(MainActivity.class, null), R.id.main_login));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyDropdownPicksAndDeletes() {
        CORE.exec(2001, "{\"account\":\"ann\",\"password\":\"pw1\"}", 2);
        CORE.exec(2001, "{\"account\":\"bob\",\"password\":\"pw2\"}", 2);
        // ann signs in on the core with her password saved, so her history entry keeps pw1.
        CORE.exec(2003, "{\"account\":\"ann\",\"password\":\"pw1\",\"save\":1}", 2);
        // bob signs in without saving his password.
        LoginActivity login = openLogin();
        text(login, R.id.username).setText("bob");
        text(login, R.id.password).setText("pw2");
        // bob signs in through the screen without touching the save toggle, so his password is not
        // kept.
        click(login.findViewById(R.id.login));
        assertTrue(login.isFinishing());

        // The new login screen pre-fills the newest history entry, bob's, and leaves his unsaved
        // password empty.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("bob", shown(again, R.id.username));
        assertEquals("", shown(again, R.id.password));

        TextView password = text(again, R.id.password);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        // Each tap on the eye swaps the password field between the masking and the plain
        // transformation.
        click(again.findViewById(R.id.psw_show_img));
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        click(again.findViewById(R.id.psw_show_img));
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        click(again.findViewById(R.id.down_img));
        // The dropdown is read as the application's latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView list = pop.getContentView().findViewById(R.id.history_list);
        // Two rows, bob's first, because the history lists the newest sign-in first.
        assertEquals(2, list.getChildCount());
        assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.history_account)).getText().toString());
        // Picking ann fills the password she saved.
        click(list.getChildAt(1));
        assertFalse(pop.isShowing());
        assertEquals("ann", shown(again, R.id.username));
        assertEquals("pw1", shown(again, R.id.password));

        click(again.findViewById(R.id.down_img));
        assertTrue(pop.isShowing());
        // Deleting bob's row updates the list at once and also removes his record from the core,
        // as the 2028 query below shows.
        click(list.getChildAt(0).findViewById(R.id.history_del));
        assertEquals(1, list.getChildCount());
        assertEquals("ann", ((TextView) list.getChildAt(0).findViewById(R.id.history_account)).getText().toString());
        List<LoginRecord> left = (List<LoginRecord>) CORE.exec(2028, "", 2).getObj();
        assertEquals(1, left.size());
        assertEquals("ann", left.get(0).getAccount());
    }

    @Test
    public void failedPlatformAnswersDoNotSignIn() {
        CORE.exec(2001, "{\"account\":\"ann\",\"password\":\"pw1\"}", 2);
        CORE.exec(2003, "{\"account\":\"ann\",\"password\":\"pw1\"}", 2);
        LoginActivity login = openLogin();
        // Web login and user info succeed, the platform login fails: the user stays signed out.
        EventBus.getDefault().post(new Result(2003, 0, null));
        idle();
        EventBus.getDefault().post(new Result(1003, 10005, "Platform login failed"));
        idle();
        assertEquals("Platform login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotEquals("true", CORE.getData("islogin"));

        // The request is accepted, so the dialog shows; a failed web login then closes it.
        text(login, R.id.password).setText("pw1");
        // No idle here: the dialog must show as soon as the request is accepted.
        login.findViewById(R.id.login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The posted web-login failure closes the dialog and shows its message with no idle, so it
        // is handled while it is posted.
        EventBus.getDefault().post(new Result(2003, 10004, "Wrong password"));
        assertFalse(dialog.isShowing());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
    }
}
