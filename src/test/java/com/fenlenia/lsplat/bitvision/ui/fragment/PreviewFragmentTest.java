/*
 * Drives MainActivity under Robolectric and checks how the preview fragment plays, captures, talks
 * and lays itself out, reading results from its views, popups, started intents and capture files.
 * Each test builds its own state in order: signIn() runs core commands, start() creates the
 * activity and finds the fragment by its "preview" tag, and addDevices() picks devices in a real
 * DeviceManagerActivity while MainActivity is stopped, then brings it back. The controller,
 * activity and fragment fields are shared by the helpers and are set by start(). tearDown() shuts
 * the controller down unless a test has already done so. Time moves only when idle() advances the
 * main looper, which also drives the instrumented fragment's clock.
 */
package com.fenlenia.lsplat.bitvision.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Constant;
import com.fenlenia.lsplat.bitvision.service.SystemEventService;
import com.fenlenia.lsplat.bitvision.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitvision.ui.activity.ImageActivity;
import com.fenlenia.lsplat.bitvision.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitvision.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitvision.utils.ButtonUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.player.bean.LoginResult;
import com.player.view.ScrollPagePlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// The fragments are instrumented so that their System.currentTimeMillis() follows the looper's
// clock, as the talk button's release-to-press gap must.
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "com.fenlenia.lsplat.bitvision.ui.fragment")
public class PreviewFragmentTest {
    /**
     * Kept so tearDown() can take the activity through pause, stop and destroy; a test that
     * destroys it itself sets this to null so it is not destroyed twice.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PreviewFragment fragment;

    @Before
    public void setUp() {
        // This tab index and the double-click guard are static and can outlive a single test, so
        // each test sets them the same way before anything is built.
        Constant.FRAGMENT_TAB = 0;
        ButtonUtils.isFastDoubleClick(0);
        // Granted up front so screen and video captures can be written to
        // FileManager.getCaptureDir() without a permission prompt stopping the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Advances the main looper's fake clock by millis and runs every task that falls due, so
     * delayed posts and timers fire only when a test calls this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs two core commands for the same account with a loopback local address, idles so their
     * results are delivered, then sets the "islogin" flag the app reads.
     */
    private static void signIn() {
        BitdogInterface core = BitdogInterface.getInstance();
        core.exec(2001, "{\"account\":\"ann@example.com\",\"password\":\"secret1\"}", 1);
        core.exec(2003, "{\"account\":\"ann@example.com\",\"password\":\"secret1\",\"local_ip\":\"127.0.0.1\"}", 1);
        idle(10);
        core.putData("islogin", "true");
    }

    /**
     * setup() takes the activity through create, start and resume; the 400 ms idle lets delayed
     * startup work finish before any assertion. If no fragment has the "preview" tag, fragment
     * stays null and view() throws.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("preview");
        idle(400);
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view class fails with
     * a ClassCastException in the caller.
     */
    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks a button, past the double-click guard. */
    private void click(int id) {
        // Waiting 600 ms first keeps two click() calls in a row from being taken as one double
        // click; the 300 ms after lets the click's posted work run.
        idle(600);
        view(id).performClick();
        idle(300);
    }

    /** Taps an empty pane; in the device manager, which covers the preview, toggles the named rows and confirms. */
    private ListView addDevices(String... names) {
        // Clicks the first pane whose text is exactly "+", which is how an empty pane shows; panes
        // that already hold a device are skipped.
        ScrollPagePlayerView grid = fragment.getScrollPagePlayView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("+".contentEquals(((TextView) grid.getChildAt(i)).getText())) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        // The intent the pane click recorded is replayed into a real DeviceManagerActivity, and
        // MainActivity is paused and stopped first, as it would be when covered.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class, intent).setup().get();
        ListView list = manager.findViewById(R.id.device_list);
        // Each row whose item equals one of the names is clicked, toggling it; rows checked by an
        // earlier call keep their state unless named again.
        for (int i = 0; i < list.getCount(); i++) {
            if (Arrays.asList(names).contains(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        manager.findViewById(R.id.sure).performClick();
        assertTrue(manager.isFinishing());
        // Bringing MainActivity back through restart and resume, then idling 400 ms, lets the
        // panes for the chosen devices start before the caller asserts.
        controller.restart().resume();
        idle(400);
        return list;
    }

    private static int resId(ImageView view) {
        // Reads the drawable's resource id as the shadow recorded it, so tests compare which image
        // is shown rather than pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int topResId(TextView view) {
        // Index 1 of getCompoundDrawables() is the top drawable (the order is left, top, right,
        // bottom), which is where these buttons show their icon.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static PopupWindow latestPopup() {
        // Returns whichever PopupWindow was shown most recently in the application, regardless of
        // which code opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is dispatched straight to the given view with equal down and event times, so
        // no parent hit testing decides where it lands.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Native graphics mode makes shot() render real pixels instead of the blank output of the
     * default mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenDevicesPlayAndCapturesGoToTheStrip() throws Exception {
        signIn();
        start();
        assertEquals("0/0", text(R.id.play_size));
        addDevices("Front NVR CH1", "Front NVR CH2", "Garden");
        assertEquals("3/3", text(R.id.play_size));
        // Only one device is named this time, so the expected checks on rows 0 and 4 show that the
        // earlier choices carried over into the new list.
        ListView rows = addDevices("Front NVR CH3");
        assertTrue(rows.isItemChecked(0));
        assertTrue(rows.isItemChecked(4));
        assertFalse(rows.isItemChecked(3));
        assertEquals("4/4", text(R.id.play_size));

        // A screen capture writes a photo and makes the capture strip visible.
        click(R.id.screen_prew);
        RecyclerView strip = view(R.id.preview_recycle);
        assertEquals(View.VISIBLE, strip.getVisibility());
        File photo = FileManager.getCaptureDir().listFiles()[0];
        // Back-dating the photo by a minute makes the video saved next strictly newer, so
        // newest-first ordering does not depend on two equal timestamps.
        photo.setLastModified(photo.lastModified() - 60000);
        // The first press starts recording and swaps in the recording icon; the second press stops
        // it and restores the plain icon.
        click(R.id.video_prew);
        assertEquals(R.drawable.icon_video_recording_3x, topResId(view(R.id.video_prew)));
        click(R.id.video_prew);
        assertEquals(R.drawable.icon_index_video3x, topResId(view(R.id.video_prew)));
        // One photo and one video now sit in the capture folder, and the strip lists both.
        assertEquals(2, FileManager.getCaptureDir().listFiles().length);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Writes a PNG of the whole window to the build's target folder for looking at; nothing is
        // asserted on it.
        shot(new File("target/preview-playing.png"));

        // A tap on a capture opens the captures, newest first.
        View item = strip.getChildAt(0);
        // A down and an up at the same point, 10 px inside the item's top-left corner, read as a
        // tap rather than a drag.
        touch(strip, MotionEvent.ACTION_DOWN, item.getLeft() + 10, item.getTop() + 10);
        touch(strip, MotionEvent.ACTION_UP, item.getLeft() + 10, item.getTop() + 10);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        RecyclerView grid = images.findViewById(R.id.image_list);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(((PreviewRecycleAdapter) grid.getAdapter()).getData().get(0).getFileName().endsWith(".mp4"));

        // Swiping the photo off the strip deletes its file, then the item.
        item = strip.getLayoutManager().findViewByPosition(0);
        // The swipe starts at the item's centre and moves straight up, 40 px then in 60 px steps
        // to 400 px, seven moves each 10 ms apart so the gesture has a finite speed.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        for (int dy = 40; dy <= 400; dy += 60) {
            idle(10);
            touch(strip, MotionEvent.ACTION_MOVE, x, y - dy);
        }
        touch(strip, MotionEvent.ACTION_UP, x, y - 400);
        // One second lets the swipe animation and the removal it triggers finish before the file
        // and the count are checked.
        idle(1000);
        assertFalse(photo.exists());
        assertEquals(1, strip.getAdapter().getItemCount());

        // The captures screen covers the preview, whose panes close; back in front they play again.
        item = strip.getChildAt(0);
        touch(strip, MotionEvent.ACTION_DOWN, item.getLeft() + 10, item.getTop() + 10);
        touch(strip, MotionEvent.ACTION_UP, item.getLeft() + 10, item.getTop() + 10);
        // Here only the requested activity class is checked; instead of building it, the test
        // pauses and stops MainActivity as the captures screen would.
        assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        idle(10);
        // With MainActivity stopped, the first number drops to zero while the second, the number
        // of devices added, stays at 4.
        assertEquals("0/4", text(R.id.play_size));
        controller.restart().resume();
        idle(400);
        assertEquals("4/4", text(R.id.play_size));

        // Closing the screen reports nothing to the fragment that has gone.
        controller.pause().stop();
        idle(10);
        // After destroy, 400 ms of idling runs any callback still queued; the test passes as long
        // as none of them throws now that the fragment is gone.
        controller.destroy();
        controller = null;
        idle(400);
    }

    @Test
    public void wrongLanPasswordAsksForTheAccount() {
        signIn();
        start();
        addDevices("Garage");
        // Adding this device brings up the account prompt, filled in with "admin".
        assertTrue(fragment.accountPopup.isShowing());
        assertEquals("admin", fragment.accountPopup.getAccount());

        ((TextView) fragment.accountPopup.getView(R.id.account)).setText(" ");
        fragment.accountPopup.getView(R.id.sure).performClick();
        assertEquals(activity.getString(R.string.device_account_null), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.accountPopup.isShowing());

        // Pressing close on this pane opens the account prompt again.
        click(R.id.close_prew);
        assertTrue(fragment.accountPopup.isShowing());
        ((TextView) fragment.accountPopup.getView(R.id.account)).setText("admin");
        ((TextView) fragment.accountPopup.getView(R.id.password)).setText("changed-5678");
        fragment.accountPopup.getView(R.id.sure).performClick();
        // After the new credentials are confirmed, a short idle lets the pane start, so one of one
        // devices plays.
        idle(100);
        assertEquals("1/1", text(R.id.play_size));
    }

    @Test
    public void gridButtonsAndStreamChoice() {
        signIn();
        start();
        addDevices("Front NVR CH1", "Garden");
        ScrollPagePlayerView grid = fragment.getScrollPagePlayView();
        int[] buttons = {R.id.one_screen, R.id.four_screen, R.id.nine_screen, R.id.sixteen_screen};
        int[] red = {R.drawable.one_screen_red_3x, R.drawable.four_screen_red_3x, R.drawable.nine_screen_red_3x,
                R.drawable.sixteen_screen_red_3x};
        int[] plain = {R.drawable.one_screen_3x, R.drawable.four_screen_3x, R.drawable.nine_screen_3x,
                R.drawable.sixteen_screen_3x};
        // Pressing the buttons from largest to smallest gives (i + 1) squared panes each time, for
        // example 16 for i = 3 and 9 for i = 2, and only the pressed button turns red.
        for (int i = 3; i >= 0; i--) {
            click(buttons[i]);
            assertEquals((i + 1) * (i + 1), grid.getChildCount());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? red[j] : plain[j], resId(view(buttons[j])));
            }
        }
        // Back at four panes, so panes 0 and 1 both hold devices for the stream checks below.
        click(R.id.four_screen);

        click(R.id.flunt);
        assertTrue(fragment.popup.isShowing());
        assertTrue(fragment.popup.getView(R.id.bd_resolution).isEnabled());
        // Choosing HD relabels the stream button and adds "(HD)" to the selected pane's text.
        fragment.popup.getView(R.id.hd_resolution).performClick();
        idle(10);
        assertEquals("HD", text(R.id.flunt));
        assertTrue(((TextView) grid.getChildAt(0)).getText().toString().contains("(HD)"));

        // Selecting the second pane and reopening the stream popup shows the bd option disabled
        // for that device.
        grid.getChildAt(1).performClick();
        click(R.id.flunt);
        assertFalse(fragment.popup.getView(R.id.bd_resolution).isEnabled());
    }

    @Test
    public void talkAsksAgreementOnceThenPermissionThenTalks() {
        signIn();
        start();
        addDevices("Garden");
        View talk = view(R.id.pre_talk);
        // The first press shows the agreement popup before any microphone permission is asked for.
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        idle(10);
        PopupWindow agreement = latestPopup();
        assertTrue(agreement.isShowing());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        agreement.getContentView().findViewById(R.id.sure).performClick();
        assertFalse(agreement.isShowing());
        touch(talk, MotionEvent.ACTION_UP, 5, 5);

        // The fragment measures the gap between release and next press with its instrumented
        // clock, so this idle sets that gap to 600 ms.
        idle(600);
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        idle(10);
        // With the agreement accepted once it is not shown again, and the press asks for the
        // record-audio permission instead.
        assertFalse(latestPopup().isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric records the permission request but never answers it, so the permission is
        // granted and the result is delivered to the activity by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        idle(600);
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding the press for 1500 ms shows the talking popup with its timer at one whole
        // second.
        idle(1500);
        PopupWindow talking = latestPopup();
        assertTrue(talking.isShowing());
        assertEquals("00:01", ((TextView) talking.getContentView().findViewById(R.id.talk_time)).getText().toString());
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        idle(10);
        assertFalse(talking.isShowing());
    }

    @Test
    public void closeReconnectAndFavoritesWhenSignedIn() {
        // Starts signed out, so the favorites button is hidden.
        start();
        assertEquals(View.GONE, view(R.id.favorites).getVisibility());
        signIn();
        // The fragment shows favorites only after the login event arrives on EventBus; signing in
        // alone is not enough.
        EventBus.getDefault().post(LoginResult.login());
        idle(10);
        assertEquals(View.VISIBLE, view(R.id.favorites).getVisibility());
        addDevices("Front NVR CH1", "Garden");

        // Each close button toggles: close swaps its text to a reconnect label and back, and
        // closing all takes the played count from 2 to 0 and back.
        click(R.id.close_prew);
        assertEquals(activity.getString(R.string.single_reconnection), text(R.id.close_prew));
        click(R.id.close_prew);
        assertEquals(activity.getString(R.string.close), text(R.id.close_prew));
        click(R.id.close_all_prew);
        assertEquals(activity.getString(R.string.reconnection), text(R.id.close_all_prew));
        assertEquals("0/2", text(R.id.play_size));
        click(R.id.close_all_prew);
        assertEquals(activity.getString(R.string.close_all), text(R.id.close_all_prew));
        assertEquals("2/2", text(R.id.play_size));

        click(R.id.favorites);
        // One press turns favorites on, shown by the on icon at the top of the button.
        assertEquals(R.drawable.btn_favorites_on, topResId(view(R.id.favorites)));
    }

    @Test
    public void timeTipClosesAllAndLandscapeShowsItsBar() {
        signIn();
        start();
        addDevices("Garden");
        // A tip carrying 30 shows a popup that reads the time_after text for 30; a second tip
        // carrying 0 closes the popup and every pane.
        EventBus.getDefault().post(new SystemEventService.NotifyTips(821, 30, 0));
        idle(10);
        PopupWindow tip = latestPopup();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.time_after, 30),
                ((TextView) tip.getContentView().findViewById(R.id.content_text)).getText().toString());
        EventBus.getDefault().post(new SystemEventService.NotifyTips(821, 0, 0));
        idle(10);
        assertFalse(tip.isShowing());
        assertEquals("0/1", text(R.id.play_size));

        // Switching to landscape through qualifiers and a configuration change shows the landscape
        // bar and hides the bottom bar and the activity's title; back in portrait the two bars
        // swap back.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(10);
        assertEquals(View.VISIBLE, view(R.id.land_type).getVisibility());
        assertEquals(View.GONE, view(R.id.bottom_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_title).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle(10);
        assertEquals(View.GONE, view(R.id.land_type).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottom_linear).getVisibility());
    }

    private void shot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, so the window must be laid out first. PNG is lossless, so the quality of 100 has
        // no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
