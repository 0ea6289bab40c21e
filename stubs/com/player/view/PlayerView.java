// Stand-in for the maker's player library (com.player.view), which no registry serves; no video is decoded.
package com.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.longse.player.bean.TVideoFile;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * One pane of the grid: instead of video it shows its device's name (the channel name when set)
 * and its state on a colour that tells the state apart; an empty pane shows "+".
 */
public class PlayerView extends TextView {
    static final int STATE_EMPTY = 0;
    static final int STATE_CLOSED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_ERROR = 4;
    private static final String[] STATE_TEXT = {"", "closed", "connecting", "playing", "error"};
    private static final int[] STATE_COLOR = {0xFF303030, 0xFF616161, 0xFF1565C0, 0xFF2E7D32, 0xFFC62828};
    private static final String[] STREAM_TEXT = {"HD", "BD", "fluent"};

    final EqupInfo device;
    int state;
    int stream = 2;
    boolean chosen;
    boolean recording;

    /** A pane for {@code device}, closed; an empty pane when it is null. */
    PlayerView(Context context, EqupInfo device) {
        super(context);
        this.device = device;
        state = device == null ? STATE_EMPTY : STATE_CLOSED;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
        refresh();
    }

    void setState(int state) {
        this.state = state;
        refresh();
    }

    void refresh() {
        if (device == null) {
            setText("+");
        } else {
            String name = TextUtils.isEmpty(device.getChannelName()) ? device.getDeviceName() : device.getChannelName();
            String text = name + "\n" + STATE_TEXT[state];
            if (state == STATE_PLAYING) {
                text += " (" + STREAM_TEXT[stream] + ")" + (recording ? "\nREC" : "");
            }
            setText(text);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(STATE_COLOR[state]);
        background.setStroke(chosen ? 4 : 1, chosen ? 0xFFFFEB3B : Color.BLACK);
        setBackground(background);
    }

    /** This pane as drawn now, PNG-encoded. */
    byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** What the player reports to the screen that hosts it. */
    public interface PageListener {
        void playbackTime(Calendar time);

        void playbackAllTime(List<TVideoFile> lists);

        /** An empty pane was tapped. */
        void addClick();

        void takePhoto(ImageInfo imageInfo);

        void record(ImageInfo imageInfo);

        void isRecording(boolean record);

        /** The selected pane's state, for ScrollPagePlayerView.checkPlaying / checkDefault. */
        void chooseIsPlaying(int play);

        void volume(boolean open);

        void allPlayStatus(boolean anyPlaying);

        void playNum(int play, int allNum);

        /** 0 HD, 1 BD, 2 fluent. */
        void stream(int stream);

        /** The device refused the LAN credentials the app holds for it. */
        void playCheckError(EqupInfo playerDevice);

        /** The grid's side (1..4). */
        void playScreenSize(int screenSize);

        void favoritesStatus(boolean isFavorites);

        void talkStatus(boolean talkStatus);
    }
}
