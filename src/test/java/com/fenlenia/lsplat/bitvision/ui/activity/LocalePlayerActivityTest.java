/*
 * Tests the LAN player by starting LocalePlayerActivity through its static start helper from a
 * caller activity and building the intent that helper queues. device signs an account in on the
 * core and picks one device from its 2005 list, marked for LAN playback. The panes' progress is
 * read from the play_size text, whose first number drops to 0 while the screen is stopped and
 * returns once it is resumed. Fragments are found by the activity's tag constants. Each controller
 * goes into players so @After can take it through pause, stop and destroy.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.ui.fragment.SNPreViewFragment;
import com.fenlenia.lsplat.bitvision.ui.fragment.SnVrFragment;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.player.view.ScrollPagePlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The LAN player, started through LocalePlayerActivity.start as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LocalePlayerActivityTest {
    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * players.
     */
    private final List<ActivityController<?>> players = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> c : players) {
            // setup() leaves each player resumed, so it must be paused and stopped before it is
            // destroyed.
            c.pause().stop().destroy();
        }
    }

    /** Runs what is due, the panes' replay 300 ms after the screen comes back included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A device of the signed-in account's list (2005), as the LAN search would hand it. */
    @SuppressWarnings("unchecked")
    private static EqupInfo device(String id) {
        BitdogInterface core = BitdogInterface.getInstance();
        core.exec(2001, "{\"account\":\"a@b.c\",\"password\":\"pw\"}", 2);
        core.exec(2003, "{\"account\":\"a@b.c\",\"password\":\"pw\",\"local_ip\":\"\"}", 2);
        // The device list is cast to EqupInfo; the first entry with a matching id is marked for
        // LAN playback, and an unknown id fails the test with that id as the message.
        for (EqupInfo d : (List<EqupInfo>) core.exec(2005, "", 2).getObj()) {
            if (d.getEqupId().equals(id)) {
                d.setLocalePlayer(true);
                return d;
            }
        }
        throw new AssertionError(id);
    }

    private ActivityController<LocalePlayerActivity> open(Activity caller, EqupInfo device) {
        // The intent that start queues on the caller is used as it is, so the player gets exactly
        // the extras that start packs.
        LocalePlayerActivity.start(caller, device);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<LocalePlayerActivity> c = Robolectric.buildActivity(LocalePlayerActivity.class, intent).setup();
        players.add(c);
        // Idling after setup lets the delayed connection and playback work run before the test
        // reads the panes.
        idle();
        return c;
    }

    private ActivityController<LocalePlayerActivity> open(EqupInfo device) {
        // A plain resumed Activity serves as the caller, since start only needs a caller to start
        // the player from.
        return open(Robolectric.buildActivity(Activity.class).setup().get(), device);
    }

    private static Fragment fragment(Activity a, String tag) {
        return ((LocalePlayerActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Confirms the channel chooser that addClick opened, after clicking these rows. */
    private static void chooseChannels(ActivityController<LocalePlayerActivity> player, int... rows) {
        // The chooser covers the player, which stops until it closes.
        player.pause().stop();
        // The chooser is started from the player, so its intent sits in the player's queue.
        Intent intent = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(SingDeviceManagerActivity.class.getName(), intent.getComponent().getClassName());
        SingDeviceManagerActivity chooser = Robolectric.buildActivity(SingDeviceManagerActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.device_list);
        for (int row : rows) {
            // Rows are zero-based positions and each click toggles one row: rows 2 and 3 are
            // channels 3 and 4.
            shadowOf(list).performItemClick(row);
        }
        // Confirming closes the chooser; restart and resume below then bring the player back to
        // the front.
        chooser.findViewById(R.id.sure).performClick();
        assertTrue(chooser.isFinishing());
        player.restart().resume();
        idle();
    }

    @Test
    public void nvrPlaysItsChannelsAndTheChooserChangesThem() {
        EqupInfo nvr = device("NVR001");
        ActivityController<LocalePlayerActivity> controller = open(nvr);
        Activity player = controller.get();
        SNPreViewFragment fg = (SNPreViewFragment) fragment(player, LocalePlayerActivity.PREVIEW_FRAGMENT_TAG);
        View root = fg.getView();
        // play_size reads panes playing over panes shown, so 4/4 means all four NVR channels play.
        assertEquals("4/4", text(root, R.id.play_size));
        assertEquals("Front NVR", text(player.findViewById(R.id.sn_login_title), R.id.title_text));

        // All four ticked: untick channels 3 and 4.
        fg.addClick();
        chooseChannels(controller, 2, 3);
        assertEquals("2/2", text(root, R.id.play_size));
        // Channel 4 added back: its pane connects and plays.
        fg.addClick();
        chooseChannels(controller, 3);
        assertEquals("3/3", text(root, R.id.play_size));
        // Index 2 is the third pane, which holds channel 4 once channels 1 and 2 come before it.
        assertEquals(4, fg.getScrollPagePlayView().getPlayerDevices().get(2).getMode());
        // Backing out of the chooser closed the panes; back in front they play again.
        fg.addClick();
        // Pausing and stopping without confirming the chooser is how backing out of it looks to
        // the player.
        controller.pause().stop();
        idle();
        assertEquals("0/3", text(root, R.id.play_size));
        controller.restart().resume();
        idle();
        assertEquals("3/3", text(root, R.id.play_size));
        // Closing the screen reports nothing to the fragment that has gone.
        controller.pause().stop();
        idle();
        controller.destroy();
        // The controller is removed so that @After does not destroy it a second time.
        players.remove(controller);
        // Running due work after destroy lets any late callback fire; it must not reach the
        // fragment that has gone.
        idle();

        // With no device name, the title falls back to the device id.
        nvr.setDeviceName(null);
        player = open(nvr).get();
        assertEquals("NVR001", text(player.findViewById(R.id.sn_login_title), R.id.title_text));
    }

    @Test
    public void ipcPlaysAloneAndVrCameraGetsItsFragment() {
        // The platform's password for IPC002 is stale; the LAN one (2064) opens it.
        EqupInfo ipc = device("IPC002");
        ipc.setLocalPwd("changed-5678");
        Activity player = open(ipc).get();
        SNPreViewFragment fg = (SNPreViewFragment) fragment(player, LocalePlayerActivity.PREVIEW_FRAGMENT_TAG);
        ScrollPagePlayerView grid = fg.getScrollPagePlayView();
        assertEquals("1/1", text(fg.getView(), R.id.play_size));
        // IPC002 has a single channel, so switching to the four- and sixteen-pane layouts still
        // leaves one screen and one pane.
        fg.getView().findViewById(R.id.four_screen).performClick();
        fg.getView().findViewById(R.id.sixteen_screen).performClick();
        assertEquals(1, grid.getScreenNumber());
        assertEquals(1, grid.getChildCount());

        player = open(device("VR001")).get();
        Fragment vr = fragment(player, LocalePlayerActivity.VR_FRAGMENT_TAG);
        assertTrue(vr instanceof SnVrFragment);
        assertEquals("1/1", text(vr.getView(), R.id.play_size));
    }

    @Test
    public void wrongPasswordOrNoDeviceClosesTheScreen() {
        // Without the LAN password that the previous test set, IPC002 is refused: an error toast
        // is shown and the player closes.
        Activity player = open(device("IPC002")).get();
        assertEquals(player.getString(R.string.device_account_password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        // Built without an intent, the player has no device and finishes during setup.
        ActivityController<LocalePlayerActivity> c = Robolectric.buildActivity(LocalePlayerActivity.class).setup();
        players.add(c);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void landscapeHidesTheTitle() {
        ActivityController<LocalePlayerActivity> c = open(device("NVR001"));
        View title = c.get().findViewById(R.id.sn_login_title);
        // The title is looked up once before the change, so these checks pass only if this same
        // activity handles the configuration change in place instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, title.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
