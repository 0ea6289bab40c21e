// Stand-in for the maker's player library (com.player.view), which no registry serves; no video is decoded.
package com.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.sapi.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The live grid: side x side panes ({@link PlayerView}) showing the devices set by setResource in
 * order. One page is shown, the one holding the selected pane; the devices on other pages are
 * closed. A pane opens only when the core accepts its device (BitdogInterface.openDevice), which
 * completes on the next turn of the main looper. Every listener call comes on the main thread.
 * <p>
 * Taps: a tap selects a pane (and on an empty pane calls addClick); a second tap on the same pane
 * within the double-tap timeout toggles single-pane view.
 */
public class ScrollPagePlayerView extends ViewGroup {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** One pane per device, in the order of setResource. */
    private List<PlayerView> panes = new ArrayList<>();
    private final Set<EqupInfo> favorites = new HashSet<>();
    private PlayerView.PageListener pageListener;
    private ScreenDoubleListener screenDoubleListener;
    private int side = 2;
    /** The slot shown first on the page, and the selected slot (slots past the devices are empty). */
    private int first = 0;
    private int selected = 0;
    private int sideBeforeSingle = 2;
    private int stream = 2;
    private boolean autoConnect = true;
    private PlayerView soundPane, talkPane, recordPane;
    private ByteArrayOutputStream recordFrames;
    private long lastClickTime;
    private int lastClickSlot = -1;

    /** While recording, adds the recorded pane's frame each second. */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            byte[] frame = recordPane.frame();
            recordFrames.write(frame, 0, frame.length);
            handler.postDelayed(this, 1000);
        }
    };

    public ScrollPagePlayerView(Context context) {
        this(context, null);
    }

    public ScrollPagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showPage();
    }

    public interface ScreenDoubleListener {
        /** 1: a double tap went to single-pane view, 0: it went back to the grid. */
        void doubleClick(int changeFlag);

        void singleScrollScreen();
    }

    /** True for the state of a pane that plays. */
    public static boolean checkPlaying(int state) {
        return state == PlayerView.STATE_PLAYING;
    }

    /** True for the state of a pane that neither plays nor connects: empty, closed or failed. */
    public static boolean checkDefault(int state) {
        return state != PlayerView.STATE_PLAYING && state != PlayerView.STATE_CONNECTING;
    }

    public void setPageListener(PlayerView.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setScreenDoubleListener(ScreenDoubleListener screenDoubleListener) {
        this.screenDoubleListener = screenDoubleListener;
    }

    /**
     * Shows these devices from the first page; panes of devices already shown keep playing, and
     * closed ones in view open again while auto-connect is on.
     */
    public void setResource(List<EqupInfo> devices) {
        List<PlayerView> old = panes;
        panes = new ArrayList<>();
        for (EqupInfo device : devices) {
            PlayerView pane = null;
            for (PlayerView p : old) {
                if (p.device.equals(device)) {
                    pane = p;
                }
            }
            panes.add(pane != null ? pane : new PlayerView(getContext(), device));
        }
        old.removeAll(panes);
        for (PlayerView pane : old) {
            stop(pane);
        }
        first = 0;
        selected = 0;
        removeAllViews();
        showPage();
    }

    public List<EqupInfo> getPlayerDevices() {
        List<EqupInfo> devices = new ArrayList<>();
        for (PlayerView pane : panes) {
            devices.add(pane.device);
        }
        return devices;
    }

    /** The grid's side, 1..4; the page shown is the one holding the selected pane. */
    public void setScreenNumber(int side) {
        if (side == this.side) {
            return;
        }
        this.side = side;
        first = selected / (side * side) * (side * side);
        showPage();
    }

    public int getScreenNumber() {
        return side;
    }

    /** Opens every shown pane that holds a device and neither plays nor connects. */
    public void playAll() {
        for (int i = 0; i < getChildCount(); i++) {
            PlayerView pane = (PlayerView) getChildAt(i);
            if (pane.device != null && checkDefault(pane.state)) {
                open(pane);
            }
        }
        changed();
    }

    public void closeAll() {
        for (PlayerView pane : panes) {
            stop(pane);
        }
        changed();
    }

    /** Closes everything and forgets the devices: teardown, so the page listener hears nothing. */
    public void clear() {
        for (PlayerView pane : panes) {
            stop(pane);
        }
        panes = new ArrayList<>();
        first = 0;
        selected = 0;
        removeAllViews();
    }

    /** Closes all when any pane plays or connects, else plays all. */
    public void allPlayClose() {
        for (PlayerView pane : panes) {
            if (!checkDefault(pane.state)) {
                closeAll();
                return;
            }
        }
        playAll();
    }

    /** Closes the selected pane, or reconnects it when it is closed or failed. */
    public void closePlayChoose() {
        PlayerView pane = chosen();
        if (pane.device == null) {
            return;
        }
        if (checkDefault(pane.state)) {
            open(pane);
        } else {
            stop(pane);
        }
        changed();
    }

    /** 0 HD, 1 BD, 2 fluent: the shown panes whose device offers it take it. */
    public void switchStream(int stream) {
        if (stream < 0 || stream > 2) {
            return;
        }
        this.stream = stream;
        for (int i = 0; i < getChildCount(); i++) {
            PlayerView pane = (PlayerView) getChildAt(i);
            if (pane.device != null && offers(pane.device, stream)) {
                pane.stream = stream;
                pane.refresh();
            }
        }
        if (pageListener != null) {
            pageListener.stream(stream);
        }
    }

    /** Whether the selected pane's device offers this stream. */
    public boolean checkStreamAble(int stream) {
        PlayerView pane = chosen();
        return pane.device != null && offers(pane.device, stream);
    }

    /**
     * Starts recording the selected playing pane, or stops the recording and writes its file.
     * No video is decoded, so the file (named .mp4) holds the pane's frames, one PNG a second,
     * concatenated.
     */
    public void record() {
        if (recordPane != null) {
            finishRecord();
            return;
        }
        PlayerView pane = chosen();
        if (!checkPlaying(pane.state)) {
            return;
        }
        recordPane = pane;
        pane.recording = true;
        pane.refresh();
        recordFrames = new ByteArrayOutputStream();
        recordTick.run();
        if (pageListener != null) {
            pageListener.isRecording(true);
        }
    }

    /** Writes the selected playing pane, as drawn now, to a PNG in the capture folder. */
    public void takePhoto() {
        PlayerView pane = chosen();
        if (!checkPlaying(pane.state)) {
            return;
        }
        ImageInfo imageInfo = save(pane, ".png", pane.frame(), 0);
        if (pageListener != null && imageInfo != null) {
            pageListener.takePhoto(imageInfo);
        }
    }

    /** Talks to the selected playing pane's device; its sound goes off while talking. */
    public void openTalk() {
        PlayerView pane = chosen();
        if (talkPane != null || !checkPlaying(pane.state)) {
            return;
        }
        talkPane = pane;
        if (pageListener == null) {
            return;
        }
        if (soundPane == pane) {
            soundPane = null;
            pageListener.volume(false);
        }
        pageListener.talkStatus(true);
    }

    public void closeTalk() {
        if (talkPane == null) {
            return;
        }
        talkPane = null;
        if (pageListener != null) {
            pageListener.talkStatus(false);
        }
    }

    /** Turns the selected pane's sound on or off; one pane sounds at a time. */
    public void volume() {
        PlayerView pane = chosen();
        if (pane.device == null) {
            return;
        }
        soundPane = soundPane == pane ? null : pane;
        if (pageListener != null) {
            pageListener.volume(soundPane == pane);
        }
    }

    public void ptzAction() {
        KLog.getInstance().d("ScrollPagePlayerView ptzAction: the stand-in has no pan/tilt").print();
    }

    /** Adds or removes the selected pane's device from the favorites. */
    public void chooseFavoritesAction() {
        PlayerView pane = chosen();
        if (pane.device == null) {
            return;
        }
        if (!favorites.remove(pane.device)) {
            favorites.add(pane.device);
        }
        if (pageListener != null) {
            pageListener.favoritesStatus(favorites.contains(pane.device));
        }
    }

    /** Whether panes open by themselves when their devices are set or come into view. */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void hvChanged(int orientation) {
        requestLayout();
    }

    /** The stand-in's labels are not translated; the panes are only redrawn. */
    public void changeLanguage() {
        for (int i = 0; i < getChildCount(); i++) {
            ((PlayerView) getChildAt(i)).refresh();
        }
    }

    /** The maker's add-mode flags (128: a single device); the stand-in only logs them. */
    public void addMode(int mode) {
        KLog.getInstance().d("ScrollPagePlayerView addMode %d", mode).print();
    }

    /** Plays what was added: the same as playAll. */
    public void add2Play() {
        playAll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(width * 9 / 16, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / side, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / side, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = (r - l) / side;
        int h = (b - t) / side;
        for (int i = 0; i < getChildCount(); i++) {
            int x = i % side * w;
            int y = i / side * h;
            getChildAt(i).layout(x, y, x + w, y + h);
        }
    }

    /** Lays out the page from {@code first}; panes coming into view open, panes leaving it close. */
    private void showPage() {
        List<View> before = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            before.add(getChildAt(i));
        }
        removeAllViews();
        for (int i = 0; i < side * side; i++) {
            final int slot = first + i;
            PlayerView pane = slot < panes.size() ? panes.get(slot) : new PlayerView(getContext(), null);
            pane.setOnClickListener(v -> paneClick(slot));
            addView(pane);
            if (autoConnect && !before.contains(pane) && pane.state == PlayerView.STATE_CLOSED) {
                open(pane);
            }
        }
        for (PlayerView pane : panes) {
            if (pane.getParent() != this) {
                stop(pane);
            }
        }
        select(selected);
        changed();
    }

    private void paneClick(int slot) {
        long now = SystemClock.uptimeMillis();
        boolean doubleTap = slot == lastClickSlot && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
        lastClickSlot = slot;
        lastClickTime = doubleTap ? 0 : now;
        if (!doubleTap) {
            select(slot);
            if (chosen().device == null && pageListener != null) {
                pageListener.addClick();
            }
            return;
        }
        int flag;
        if (side > 1) {
            sideBeforeSingle = side;
            setScreenNumber(1);
            flag = 1;
        } else {
            setScreenNumber(sideBeforeSingle);
            flag = 0;
        }
        if (pageListener != null) {
            pageListener.playScreenSize(side);
        }
        if (screenDoubleListener != null) {
            screenDoubleListener.doubleClick(flag);
        }
    }

    /** Marks the selected pane and reports its state, stream, sound and favorite. */
    private void select(int slot) {
        selected = slot;
        for (int i = 0; i < getChildCount(); i++) {
            PlayerView pane = (PlayerView) getChildAt(i);
            pane.chosen = first + i == slot;
            pane.refresh();
        }
        PlayerView pane = chosen();
        if (pageListener == null) {
            return;
        }
        pageListener.chooseIsPlaying(pane.state);
        if (pane.device != null) {
            pageListener.stream(pane.stream);
        }
        pageListener.volume(pane.device != null && soundPane == pane);
        pageListener.favoritesStatus(pane.device != null && favorites.contains(pane.device));
    }

    private PlayerView chosen() {
        return (PlayerView) getChildAt(selected - first);
    }

    /** Reports what plays now and the selected pane's state. */
    private void changed() {
        if (pageListener == null) {
            return;
        }
        int playing = 0;
        for (PlayerView pane : panes) {
            if (checkPlaying(pane.state)) {
                playing++;
            }
        }
        pageListener.playNum(playing, panes.size());
        pageListener.allPlayStatus(playing > 0);
        pageListener.chooseIsPlaying(chosen().state);
    }

    /** Connects the pane; on the next turn of the main looper it plays, or fails with playCheckError. */
    private void open(final PlayerView pane) {
        pane.stream = offers(pane.device, stream) ? stream : 0;
        pane.setState(PlayerView.STATE_CONNECTING);
        handler.post(() -> {
            if (pane.state != PlayerView.STATE_CONNECTING) {
                return;
            }
            boolean ok = BitdogInterface.getInstance().openDevice(pane.device.getEqupId());
            pane.setState(ok ? PlayerView.STATE_PLAYING : PlayerView.STATE_ERROR);
            if (!ok && pageListener != null) {
                pageListener.playCheckError(pane.device);
            }
            changed();
        });
    }

    /**
     * Closes a playing or connecting pane (a failed one stays failed), ending its recording (its
     * file is written) and its talk.
     */
    private void stop(PlayerView pane) {
        if (pane == recordPane) {
            finishRecord();
        }
        if (pane == talkPane) {
            closeTalk();
        }
        if (!checkDefault(pane.state)) {
            pane.setState(PlayerView.STATE_CLOSED);
        }
    }

    private void finishRecord() {
        handler.removeCallbacks(recordTick);
        PlayerView pane = recordPane;
        byte[] frame = pane.frame();
        recordFrames.write(frame, 0, frame.length);
        recordPane = null;
        pane.recording = false;
        pane.refresh();
        ImageInfo imageInfo = save(pane, ".mp4", recordFrames.toByteArray(), 1);
        recordFrames = null;
        if (pageListener != null) {
            pageListener.isRecording(false);
            pageListener.record(imageInfo);
        }
    }

    /** Writes a capture of the pane into the capture folder; null when it cannot be written. */
    private ImageInfo save(PlayerView pane, String extension, byte[] data, int playMode) {
        File dir = FileManager.getCaptureDir();
        String fileName = pane.device.getEqupId() + "_" + pane.device.getMode() + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            KLog.getInstance().e("ScrollPagePlayerView cannot write %s: %s", fileName, e).print();
            return null;
        }
        return new ImageInfo(dir.getAbsolutePath(), fileName, playMode);
    }

    /** An IPC (VR cameras included) offers HD and fluent; an NVR channel HD, BD and fluent. */
    private static boolean offers(EqupInfo device, int stream) {
        return stream != 1 || !device.isIPC();
    }
}
