/*
 * Checks SystemEventService's viewing-time countdown by listening on the default EventBus for
 * NotifyTips with cmd 821 and collecting their values in order. The main looper's clock is
 * advanced by whole seconds so the service's timed work runs without real waiting. The test
 * registers itself before starting the service and unregisters after each test.
 */
package com.fenlenia.lsplat.bitvision.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemEventServiceTest {
    private final List<Integer> values = new ArrayList<>();

    @Subscribe
    public void onTips(SystemEventService.NotifyTips tips) {
        // Only tips with cmd 821 are recorded; other tips the service posts are ignored so they
        // cannot change the counts.
        if (tips.getCmd() == 821) {
            values.add(tips.getValue());
        }
    }

    @After
    public void tearDown() {
        // The default EventBus outlives each test, so a subscriber left registered would keep
        // receiving tips in later tests.
        EventBus.getDefault().unregister(this);
    }

    private static void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The viewing time counts down its last seconds each second, then 0, and stops; off forgets it. */
    @Test
    public void timeTipsCountDownToZeroOnlyWhileCounting() {
        EventBus.getDefault().register(this);
        SystemEventService service = Robolectric.setupService(SystemEventService.class);
        // quiet is the number of seconds that pass before the countdown starts.
        int quiet = SystemEventService.TIME_LIMIT - SystemEventService.TIPS_COUNTDOWN;

        service.setTimeCompute(true);
        idleSeconds(quiet - 10);
        service.setTimeCompute(false);
        // Switching off and on again restarts the count: quiet - 10 plus quiet - 1 seconds pass in
        // all, yet no tip may appear, because only the quiet - 1 seconds after the restart count.
        service.setTimeCompute(true);
        idleSeconds(quiet - 1);
        assertEquals(0, values.size());

        idleSeconds(1);
        // Turning counting on while it already runs must not restart it, or fewer than
        // TIPS_COUNTDOWN + 1 values would arrive in the window below.
        service.setTimeCompute(true);
        // The 30 extra seconds show that nothing follows the final 0: the values run from
        // TIPS_COUNTDOWN down to 0, one per second, and then stop.
        idleSeconds(SystemEventService.TIPS_COUNTDOWN + 30);
        assertEquals(SystemEventService.TIPS_COUNTDOWN + 1, values.size());
        for (int i = 0; i < values.size(); i++) {
            assertEquals(SystemEventService.TIPS_COUNTDOWN - i, (int) values.get(i));
        }
    }
}
