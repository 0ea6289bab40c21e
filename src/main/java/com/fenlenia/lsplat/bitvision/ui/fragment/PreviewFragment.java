/*
 * Runs the live-preview screen. It holds a paged multi-pane player view, a portrait row of buttons
 * with a landscape overlay twin, a horizontal strip of captured images, and several popups. The
 * player view reports state back through the PageListener and ScreenDoubleListener callbacks, and
 * most of them defer their view work through BitdogInterface.post. Commands go out through
 * BitdogInterface.exec, and their Result comes back on EventBus to changeDvicePwd, which matches
 * it by command number. SystemEventService sends time and data-usage counts to tips, which shows
 * or clears two TimeFlowTipsPop dialogs and closes playback when a count runs out. init has to run
 * first, because it registers with EventBus and builds the views, the popups and the Handler that
 * the rest of the code uses.
 */
package com.fenlenia.lsplat.bitvision.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.base.BaseFragment;
import com.fenlenia.lsplat.bitvision.base.Constant;
import com.fenlenia.lsplat.bitvision.bean.DeviceListEvent;
import com.fenlenia.lsplat.bitvision.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitvision.helper.OnRecyclerItemClickListener;
import com.fenlenia.lsplat.bitvision.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitvision.service.SystemEventService;
import com.fenlenia.lsplat.bitvision.ui.activity.DeviceManagerActivity;
import com.fenlenia.lsplat.bitvision.ui.adapter.PreviewRecycleAdapter;
import com.fenlenia.lsplat.bitvision.ui.dialog.AgreementPopUtils;
import com.fenlenia.lsplat.bitvision.ui.view.MyHorizontalScrollView;
import com.fenlenia.lsplat.bitvision.ui.view.MyRecycleView;
import com.fenlenia.lsplat.bitvision.utils.AnimationTool;
import com.fenlenia.lsplat.bitvision.utils.ButtonUtils;
import com.fenlenia.lsplat.bitvision.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;
import com.fenlenia.lsplat.bitvision.widget.pop.AccountPopup;
import com.fenlenia.lsplat.bitvision.widget.pop.AppSettingPopup;
import com.fenlenia.lsplat.bitvision.widget.pop.ChangeStreamPopup;
import com.fenlenia.lsplat.bitvision.widget.pop.TalkPopup;
import com.fenlenia.lsplat.bitvision.widget.pop.TimeFlowTipsPop;
import com.fenlenia.lsplat.work.mode.DirectInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.fenlenia.lsplat.work.mode.ImageInfo;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.longse.player.bean.LoginResult;
import com.longse.player.bean.TVideoFile;
import com.longse.player.utils.FileUtil;
import com.player.view.PlayerView;
import com.player.view.ScrollPagePlayerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the player view's page and double-tap listener and as the click listener for every
 * button, so state reported by the player and user actions meet in the fields below.
 */
public class PreviewFragment extends BaseFragment implements View.OnClickListener, PlayerView.PageListener, ScrollPagePlayerView.ScreenDoubleListener {

    private MyRecycleView mPreviewRecycle;
    private MyHorizontalScrollView mMyScroll;
    private ImageView mOneScreen, mFourScreen, mNineScreen, mSixteenScreen;
    private ImageView mLandVideoPrew, mLandScreenPrew, mLandPtzPrew, mLandClosePrew, mLandCloseAllPrew, mLandMutePrew, mLandfavorites;
    private TextView mVideoPrew, mScreenPrew, mPtzPrew, mPreTalk, mClosePrew, mCloseAllPrew, mMutePrew, play_size;
    public TextView mFlunt;
    public TextView mLand_fluent;
    public ScrollPagePlayerView scrollPagePlayView;
    private FrameLayout noImgFrame;
    /**
     * Set by deleteChoose and cleared when a 2061 Result arrives. A successful 2061 Result that
     * arrives while this is false leaves the image strip unchanged.
     */
    private boolean previewTag = false;
    /**
     * Arrow visibility saved by onScrollUp, so that onScrollDown can put it back after the arrows
     * were hidden during the scroll.
     */
    private boolean leftArrow = false;
    private boolean rightArrow = false;
    /**
     * True until the first onScrollDown call, which only shows the right arrow and then clears
     * this flag.
     */
    private boolean isFirst = true;
    private ImageView mNoImg;
    /**
     * Images in the strip. saveImageinfo adds to it, a confirmed delete removes one entry, and
     * onPause empties it.
     */
    private ArrayList<ImageInfo> datas = new ArrayList<>();
    private PreviewRecycleAdapter adapter;
    /**
     * Display size in pixels, read once in init. Each bottom button is sized to width / 5.
     */
    private int width;
    private int height;
    private View views;
    /**
     * Strip position of the pending delete. It stays -1 until deleteChoose stores the swiped
     * position, and the 2061 success handler removes that index.
     */
    private int adapterPosition = -1;
    /**
     * Play state of the selected pane as last passed to chooseIsPlaying. It is read only through
     * ScrollPagePlayerView.checkPlaying and checkDefault, which gate the stream, record,
     * screenshot and delayed-talk actions.
     */
    private int onPlay = 0;
    private TextView bd, hd, flu;
    /**
     * Stream chooser popup. showPop replaces it on each open, and onClick, mTimer and orientation
     * changes dismiss it.
     */
    public ChangeStreamPopup popup;
    private LinearLayout bottomView;
    private View line_view;

    private RelativeLayout land_type;
    /**
     * One layout params object shared by all bottom buttons after initView sizes them. showPop
     * also passes it to the stream popup.
     */
    private ViewGroup.LayoutParams lp;
    public AccountPopup accountPopup;
    /**
     * Device of the open account popup. showAccountPop sets it, and changeDevicePwd sends it with
     * command 2036.
     */
    private String device_id;
    /**
     * onCreateView sets this to true. The favorites buttons are shown only when it is true and the
     * islogin data equals "true".
     */
    private boolean needFavoritesView = false;//收藏显示

    private TimeFlowTipsPop flowTipsPop;
    private TimeFlowTipsPop timeTipsPop;
    /**
     * Created at the end of init. It runs the talk elapsed-time ticker and the delayed talk
     * opening, so every removeCallbacks call must go through this same instance.
     */
    private Handler handler;
    /**
     * Current ticker made by countTimer. The talk button sets it to null on release after removing
     * it from the handler.
     */
    private Runnable timerRunnable;
    /**
     * Tag handed to DeviceManagerActivity.start. getDeviceList accepts only a DeviceListEvent that
     * carries this tag.
     */
    public static final int requestCode = 0x5B;
    private TalkPopup talkPopup;
    private TextView favorites;

    /**
     * 记录上一个视频流方式
     */
    private int beforeOneStream = -1;
    private int nowStream = -1;

    /**
     * True from addClick until onResume or onShow clears it. While it is set, onHide and onPause
     * leave the panes playing, and onShow does not replay them.
     */
    private boolean isAddClick = false;
    /**
     * Set only by doAction(5). Until it is true, a talk press asks for the audio permission and
     * goes no further.
     */
    private boolean hasVoicePermiss = false;

    private String account;
    private String pwd;
    /**
     * Updated in onConfigurationChanged. Landscape enables the overlay touch handling and makes
     * addClick do nothing.
     */
    private boolean screenIsLand = false;
    private AppSettingPopup mVrAgreementPop;
    /**
     * Registered with the host BaseActivity in initFragmentTouch and removed again in onDestroy.
     */
    private BaseActivity.MyOnTouchListener myOnTouchListener;

    /**
     * Takes effect the next time favoritesShow or onConfigurationChanged runs. It does not change
     * the current visibility on its own.
     */
    public void setNeedFavoritesView(boolean needFavoritesView) {
        this.needFavoritesView = needFavoritesView;
    }

    public ScrollPagePlayerView getScrollPagePlayView() {
        return scrollPagePlayView;
    }

    /**
     * The favorites flag is set before inflating, so the favoritesShow call inside initView
     * already sees it as true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setNeedFavoritesView(true);
        return init(R.layout.fragment_preview);
    }

    /**
     * Order matters here. The display size is read before initView sizes the buttons, and initView
     * must find scrollPagePlayView before screenTextNum picks the four-pane start layout. The
     * touch hook casts the host to BaseActivity, so the fragment has to live in one.
     */
    public View init(int layoutId) {
        // Inflated with no parent, so the root view's XML layout_ attributes are not applied at
        // this point.
        views = LayoutInflater.from(getContext()).inflate(layoutId, null);
        EventBus.getDefault().register(this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        initFragmentTouch();
        initView(views);
        initScroll();
        initRecyle();
        // The start layout is four panes. false keeps the stream unchanged, since beforeOneStream
        // is still -1.
        screenTextNum(4, false);
        // Time tip. tips shows it with a countdown while commands numbered 821 keep arriving.
        timeTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the time tip stops the service's time counting, dismisses the tip and restarts
        // ScreenOrientationUtil, which tips stopped before showing it.
        timeTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the time tip also clears a flow tip that is showing, turning auto reconnect
        // off first, and then closes every pane.
        timeTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setTimeCompute(false);
                }
                if (flowTipsPop != null && flowTipsPop.isShowing()) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.setAutoConnect(false);
                    }
                    flowTipsPop.setContentText("");
                    flowTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                timeTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Flow tip. It follows the same pattern as the time tip, but is driven by command 448 and
        // the service's setNeedTipsFlow flag.
        flowTipsPop = (TimeFlowTipsPop) new TimeFlowTipsPop(getContext()).createPopup();
        // Cancel on the flow tip turns the service's flow tips off.
        flowTipsPop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(false);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Confirm on the flow tip closes every pane, clears a time tip that is showing, and turns
        // flow tips back on.
        flowTipsPop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.closeAll();
                }
                if (timeTipsPop != null && timeTipsPop.isShowing()) {
                    SystemEventService systemEventService = getSystemEventService();
                    if (systemEventService != null) {
                        systemEventService.setTimeCompute(false);
                    }
                    timeTipsPop.setContentText("");
                    timeTipsPop.dismiss();
                    ScreenOrientationUtil.getInstance().start(getActivity());
                }
                SystemEventService systemEventService = getSystemEventService();
                if (systemEventService != null) {
                    systemEventService.setNeedTipsFlow(true);
                }
                flowTipsPop.dismiss();
                ScreenOrientationUtil.getInstance().start(getActivity());
            }
        });
        // Bound to the looper of the thread that runs init. The talk press, the ticker and
        // talkStatus all post to and remove from this handler.
        handler = new Handler(Looper.myLooper());
        return views;
    }

    /**
     * The talk button works as press-to-talk. ACTION_DOWN checks the agreement popup and the
     * permission and arms talk, and ACTION_UP closes it. Because onTouch returns true, the click
     * listener also set on mPreTalk does not fire through the normal click path.
     */
    private void initOnTouch() {
        mPreTalk.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;
            // Kept per listener and 0 at the start, so the first press sees a gap of many seconds
            // and opens talk at once.
            private long lastUpTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent and grandparent from taking over the gesture, so a finger
                // sliding on the button is not treated as a scroll of the surrounding views.
                mPreTalk.getParent().requestDisallowInterceptTouchEvent(true);
                mPreTalk.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (talkPopup == null) {
                    talkPopup = (TalkPopup) new TalkPopup(getContext()).createPopup();
                }
                KLog.getInstance().d("VRView talk tag log action = %d", event.getAction()).print();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Throttled under the record button's id R.id.video_prew. A press that
                        // ButtonUtils counts as too quick is consumed with no other effect.
                        if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                            return true;
                        }
                        // Any earlier agreement popup is dismissed before a new one is asked for,
                        // so two of them never stack.
                        if (mVrAgreementPop != null && mVrAgreementPop.isShowing()) {
                            mVrAgreementPop.dismiss();
                        }
                        // A null return for 921 means no agreement has to be shown, and only then
                        // does talk go ahead. Otherwise this press just shows the popup.
                        mVrAgreementPop = AgreementPopUtils.createPop(getContext(), 921, null, null);
                        if (mVrAgreementPop == null) {
                            // The request code 5 matches the case in doAction that sets
                            // hasVoicePermiss. Until that flag is true, the block below is
                            // skipped.
                            checkThePermisson(getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 5, getString(R.string.voice_permi));
                            if (hasVoicePermiss) {
                                if (talkPopup != null && !talkPopup.isShowing()) {
                                    // The popup starts at zero elapsed time. The ticker from
                                    // countTimer updates it once talkStatus(true) arrives.
                                    talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    talkPopup.setTalkImage(R.drawable.voice);
                                    talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                                    talkPopup.setTalkTime(FileUtil.formatTime(0L));
                                }
                                downY = event.getY();
                                // Drops a delayed open left over from an earlier press, so at most
                                // one open is ever waiting.
                                handler.removeCallbacks(openTalkRunnable);
                                // The release-to-press gap decides when talk opens. If the last
                                // release was more than 1000 ms ago, or the clock moved back and
                                // made the gap negative, talk opens at once. Otherwise
                                // openTalkRunnable waits out the rest of the second: released
                                // 400 ms ago means it opens 600 ms later.
                                long time = System.currentTimeMillis() - lastUpTime;
                                if (time > 1000 || time < 0) {
                                    scrollPagePlayView.openTalk();
                                } else {
                                    handler.postDelayed(openTalkRunnable, 1000 - time);
                                }
                            }
                        } else {
                            if (scrollPagePlayView != null) {
                                // The agreement popup is shown from the player view's message
                                // queue rather than inside this touch callback.
                                scrollPagePlayView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVrAgreementPop.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                                    }
                                });
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stored first, so the next press can measure the gap from this release.
                        lastUpTime = System.currentTimeMillis();
                        if (talkPopup != null && talkPopup.isShowing()) {
                            talkPopup.dismiss();
                        }
                        // Stops the ticker and any delayed open, then closes talk even if it never
                        // opened.
                        handler.removeCallbacks(timerRunnable);
                        handler.removeCallbacks(openTalkRunnable);
                        timerRunnable = null;
                        downY = 0;
                        scrollPagePlayView.closeTalk();
                        break;
                }
                return true;
            }
        });
    }

    /*
     * 计时
     * */
    private synchronized void countTimer() {
        // Each new runnable starts at 0 and reposts itself every 1000 ms, so the popup shows 0,
        // then 1000, then 2000 ms as formatted by FileUtil.formatTime. talkStatus removes the old
        // ticker before calling this, which keeps a single ticker running.
        timerRunnable = new Runnable() {
            long timer = 0;
            String timeStr;

            @Override
            public void run() {
                timeStr = FileUtil.formatTime(timer);
                if (talkPopup != null) {
                    talkPopup.setTalkTime(timeStr);
                }
                // The counter grows after the text is set, so the first tick shows zero time.
                timer += 1000;
                handler.postDelayed(this, 1000);
            }
        };
        // A delay of 0 still queues the first tick on the handler instead of running it inline.
        handler.postDelayed(timerRunnable, 0);
    }

    /**
     * Delayed talk opening from the press handler. It checks the pane state again when it fires,
     * so a pane that stopped playing during the wait gets no talk.
     */
    private Runnable openTalkRunnable = new Runnable() {
        @Override
        public void run() {
            if (ScrollPagePlayerView.checkPlaying(onPlay) && scrollPagePlayView != null) {
                scrollPagePlayView.openTalk();
            }
        }
    };

    /**
     * Sees each touch the host activity passes to its registered listeners and returns false, so
     * it never claims the event. In landscape, a press cancels the 10 s countdown and brings the
     * overlay back, and the release restarts the countdown. The overlay therefore hides 10 s after
     * the last touch.
     */
    private void initFragmentTouch() {
        myOnTouchListener = new BaseActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                if (screenIsLand) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTimer.cancel();
                            if (land_type.getVisibility() != View.VISIBLE) {
                                showView(land_type);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.start();
                            break;
                    }
                }
                return false;
            }
        };
        ((BaseActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. View work is deferred
     * through post, and isShowing is checked again inside because the fragment may be hidden by
     * then.
     */
    @Subscribe
    public void tips(final SystemEventService.NotifyTips tips) {
        if (tips == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        KLog.getInstance().d("PreviewFragment tips = %s", tips).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                // When the selected pane is in its default state, a tip only resets state. Command
                // 821 stops time counting, 448 turns flow tips back on, and both tip popups are
                // cleared without showing anything.
                if (ScrollPagePlayerView.checkDefault(onPlay)) {
                    if (tips.getCmd() == 821) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                    }
                    if (tips.getCmd() == 448) {
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                    }
                    if (flowTipsPop != null && flowTipsPop.isShowing()) {
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.setAutoConnect(false);
                        }
                        flowTipsPop.setContentText("");
                        flowTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    if (timeTipsPop != null && timeTipsPop.isShowing()) {
                        timeTipsPop.setContentText("");
                        timeTipsPop.dismiss();
                        ScreenOrientationUtil.getInstance().start(getActivity());
                    }
                    return;
                }
                // value is the remaining count put into the tip text. Above zero it shows or
                // updates the tip, and zero or below ends the session.
                int value = tips.getValue();
                if (tips.getCmd() == 821) {
                    if (value > 0) {
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText(getString(R.string.time_after, value));
                            if (!timeTipsPop.isShowing()) {
                                // Orientation following is stopped while a tip is up. The
                                // dismissal paths in this class start it again.
                                ScreenOrientationUtil.getInstance().stop();
                                timeTipsPop.showAtLocation(views.findViewById(R.id.review_layout), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Time ran out. Counting stops, both tips are cleared, and every pane is
                        // closed.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setTimeCompute(false);
                        }
                        if (flowTipsPop != null && flowTipsPop.isShowing()) {
                            if (scrollPagePlayView != null) {
                                scrollPagePlayView.setAutoConnect(false);
                            }
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (timeTipsPop != null) {
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (tips.getCmd() == 448) {
                    if (value > 0) {
                        if (flowTipsPop != null) {
                            // The text pairs the used flow, formatted as a readable size by
                            // Formatter.formatFileSize, with the remaining count value.
                            flowTipsPop.setContentText(getString(R.string.flow_after, Formatter.formatFileSize(getContext(), tips.getFlow()), value));
                            if (!flowTipsPop.isShowing()) {
                                ScreenOrientationUtil.getInstance().stop();
                                flowTipsPop.showAtLocation(views.findViewById(R.id.review_layout), Gravity.CENTER, 0, 0);
                            }
                        }
                    } else {
                        // Flow ran out. Flow tips are turned back on, the time tip is cleared
                        // together with its counting, and auto reconnect is turned off before
                        // every pane is closed.
                        SystemEventService systemEventService = getSystemEventService();
                        if (systemEventService != null) {
                            systemEventService.setNeedTipsFlow(true);
                        }
                        if (timeTipsPop != null && timeTipsPop.isShowing()) {
                            if (systemEventService != null) {
                                systemEventService.setTimeCompute(false);
                            }
                            timeTipsPop.setContentText("");
                            timeTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (flowTipsPop != null) {
                            flowTipsPop.setContentText("");
                            flowTipsPop.dismiss();
                            ScreenOrientationUtil.getInstance().start(getActivity());
                        }
                        if (scrollPagePlayView != null) {
                            scrollPagePlayView.setAutoConnect(false);
                            scrollPagePlayView.closeAll();
                        }
                    }
                } else if (tips.getValue() == 0x4) {
                    if (scrollPagePlayView != null) {
                        scrollPagePlayView.setAutoConnect(true);
                    }
                }
            }
        }, 3);
    }

    /**
     * Refreshes the strip's empty view and the favorites button, and clears the flag set by
     * addClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        noImgShow();
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    /**
     * Replays all panes 300 ms after the fragment becomes visible, but only when
     * Constant.FRAGMENT_TAB is 0 and the show is not a return from addClick.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (scrollPagePlayView != null && !isAddClick) {
            if (Constant.FRAGMENT_TAB == 0) {
                System.out.println("PreviewFragment.run 22222222222");
                scrollPagePlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollPagePlayView.playAll();
                    }
                }, 300);
            }
        }
        if (isAddClick) {
            isAddClick = false;
        }
        favoritesShow();
    }

    /**
     * 收藏显示
     */
    private void favoritesShow() {
        // initView calls this once the buttons are found. Before that, favorites is null and the
        // call returns at once.
        if (favorites == null) {
            return;
        }
        // Hidden unless favorites are enabled and the islogin data equals "true". The resize below
        // runs only when the button changes from hidden to visible.
        if (!needFavoritesView || !"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            favorites.setVisibility(View.GONE);
            return;
        } else {
            if (favorites.getVisibility() != View.VISIBLE) {
                favorites.setVisibility(View.VISIBLE);
                if (mVideoPrew != null) {
                    lp = mVideoPrew.getLayoutParams();
                    // A fifth of the display width, for example 216 px on a 1080 px wide screen.
                    // The same params object goes to all eight buttons.
                    lp.width = width / 5;
                    mVideoPrew.setLayoutParams(lp);
                    mScreenPrew.setLayoutParams(lp);
                    mMutePrew.setLayoutParams(lp);
                    mPtzPrew.setLayoutParams(lp);
                    mPreTalk.setLayoutParams(lp);
                    mClosePrew.setLayoutParams(lp);
                    mCloseAllPrew.setLayoutParams(lp);
                    favorites.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Hiding the fragment closes the panes, except when it happens because addClick opened the
     * device manager.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (scrollPagePlayView != null && !isAddClick) {
            scrollPagePlayView.closeAll();
        }
    }

    /**
     * Clears the player view instead of calling its closeAll.
     */
    @Override
    public void closeAll() {
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
    }

    /**
     * Panes are closed only while the fragment is shown and not in addClick, but the strip is
     * emptied on every pause, so it restarts empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isShowing()) {
            if (scrollPagePlayView != null && !isAddClick) {
                scrollPagePlayView.closeAll();
            }
        }
        if (datas != null) {
            datas.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses what init set up: the player is cleared, the touch listener and the EventBus
     * registration are removed, and open tip popups are dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollPagePlayView != null) {
            scrollPagePlayView.clear();
        }
        ((BaseActivity) getActivity()).unregisterMyOnTouchListener(myOnTouchListener);
        EventBus.getDefault().unregister(this);
        if (timeTipsPop != null && timeTipsPop.isShowing()) {
            timeTipsPop.dismiss();
        }
        if (flowTipsPop != null && flowTipsPop.isShowing()) {
            flowTipsPop.dismiss();
        }
    }

    /**
     * Finds the views, sizes the bottom buttons, and sends all clicks to onClick. The talk touch
     * listener is wired last, after mPreTalk and the handler-dependent fields exist.
     */
    private void initView(View views) {
        mPreviewRecycle = views.findViewById(R.id.preview_recycle);
        mOneScreen = views.findViewById(R.id.one_screen);
        mFourScreen = views.findViewById(R.id.four_screen);
        mNineScreen = views.findViewById(R.id.nine_screen);
        mSixteenScreen = views.findViewById(R.id.sixteen_screen);
        mFlunt = views.findViewById(R.id.flunt);
        mVideoPrew = views.findViewById(R.id.video_prew);
        mScreenPrew = views.findViewById(R.id.screen_prew);
        mPtzPrew = views.findViewById(R.id.ptz_prew);
        mPreTalk = views.findViewById(R.id.pre_talk);
        mClosePrew = views.findViewById(R.id.close_prew);
        mCloseAllPrew = views.findViewById(R.id.close_all_prew);
        mMutePrew = views.findViewById(R.id.mute_prew);

        mMyScroll = views.findViewById(R.id.my_scroll);
        play_size = views.findViewById(R.id.play_size);
        noImgFrame = views.findViewById(R.id.no_img_frame);
        bottomView = views.findViewById(R.id.bottom_linear);
        favorites = views.findViewById(R.id.favorites);
        line_view = views.findViewById(R.id.view_line);
        favoritesShow();

        mLandVideoPrew = views.findViewById(R.id.land_video_prew);
        mLandScreenPrew = views.findViewById(R.id.land_screen_prew);
        mLandPtzPrew = views.findViewById(R.id.land_ptz_prew);
        mLandClosePrew = views.findViewById(R.id.land_close_prew);
        mLandCloseAllPrew = views.findViewById(R.id.land_close_all_prew);
        mLandMutePrew = views.findViewById(R.id.land_mute_prew);
        mLandfavorites = views.findViewById(R.id.land_favorites);
        land_type = views.findViewById(R.id.land_type);
        mNoImg = views.findViewById(R.id.no_img);
        mLand_fluent = views.findViewById(R.id.land_fluent);
        scrollPagePlayView = views.findViewById(R.id.play_view_page);
        // This fragment receives the player view's page and double-tap callbacks.
        scrollPagePlayView.setPageListener(this);
        scrollPagePlayView.setScreenDoubleListener(this);

        // Same sizing as in favoritesShow. It is repeated here because favoritesShow resizes only
        // on a change from hidden to visible.
        lp = mVideoPrew.getLayoutParams();
        lp.width = width / 5;
        mVideoPrew.setLayoutParams(lp);
        mScreenPrew.setLayoutParams(lp);
        mMutePrew.setLayoutParams(lp);
        mPtzPrew.setLayoutParams(lp);
        mPreTalk.setLayoutParams(lp);
        mClosePrew.setLayoutParams(lp);
        mCloseAllPrew.setLayoutParams(lp);
        favorites.setLayoutParams(lp);
        mVideoPrew.setOnClickListener(this);
        mScreenPrew.setOnClickListener(this);
        mPtzPrew.setOnClickListener(this);
        mPreTalk.setOnClickListener(this);
        mClosePrew.setOnClickListener(this);
        mCloseAllPrew.setOnClickListener(this);
        mMutePrew.setOnClickListener(this);

        mOneScreen.setOnClickListener(this);
        mFourScreen.setOnClickListener(this);
        mNineScreen.setOnClickListener(this);
        mSixteenScreen.setOnClickListener(this);
        mFlunt.setOnClickListener(this);
        mLand_fluent.setOnClickListener(this);
        favorites.setOnClickListener(this);
        mNoImg.setOnClickListener(this);

        mVideoPrew.setText(getString(R.string.video));

        mLandVideoPrew.setOnClickListener(this);
        mLandScreenPrew.setOnClickListener(this);
        mLandPtzPrew.setOnClickListener(this);
        mLandClosePrew.setOnClickListener(this);
        mLandCloseAllPrew.setOnClickListener(this);
        mLandMutePrew.setOnClickListener(this);
        mLandfavorites.setOnClickListener(this);
        initOnTouch();
    }

    /**
     * Shows the strip when at least one image exists. Otherwise it shows the placeholder frame,
     * whose image opens the image activity.
     */
    private void noImgShow() {
        if (datas != null && datas.size() > 0) {
            mPreviewRecycle.setVisibility(View.VISIBLE);
            noImgFrame.setVisibility(View.GONE);
        } else {
            mPreviewRecycle.setVisibility(View.GONE);
            noImgFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arrows beside the scroll view mark that more content lies that way. onScrollUp saves their
     * visibility and hides both. onScrollDown restores the saved state, except on its first call,
     * which only shows the right arrow.
     */
    private void initScroll() {
        mMyScroll.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                if (isFirst) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                    return;
                }
                if (leftArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                }

                if (rightArrow) {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                } else {
                    ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollUp() {
                leftArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) mMyScroll.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Horizontal list with reverseLayout and stackFromEnd both set. A tap on an item opens the
     * image activity. A swipe, handled by SimpleItemTouchCallback, reaches deleteChoose through
     * the adapter's swipeDelete.
     */
    private void initRecyle() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        mPreviewRecycle.setLayoutManager(layoutManager);
        adapter = new PreviewRecycleAdapter(getContext());
        mPreviewRecycle.setAdapter(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(mPreviewRecycle);
        mPreviewRecycle.addOnItemTouchListener(new OnRecyclerItemClickListener(mPreviewRecycle) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                Action.startImageActivity(getContext());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });
        adapter.setOnItemListener(new PreviewRecycleAdapter.OnItemListener() {

            @Override
            public void swipeDelete(List<ImageInfo> data, int position) {
                deleteChoose(data, position);
            }
        });
    }

    /**
     * One dispatcher for the portrait buttons, the landscape overlay and the stream popup.
     * Portrait and landscape twins share a case and a throttle key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The stream chooser opens only while the selected pane plays. The land flag picks the
            // label it anchors to.
            case R.id.flunt:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(false);
                }
                break;
            case R.id.land_fluent:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    showPop(true);
                }
                break;
            case R.id.video_prew:
            case R.id.land_video_prew:
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    // Record and screenshot each have their own throttle key.
                    if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, getString(R.string.write_permi));
                }
                break;
            case R.id.screen_prew:
            case R.id.land_screen_prew:
                // The label is reset even when no pane plays.
                mScreenPrew.setText(getString(R.string.screen));
                if (ScrollPagePlayerView.checkPlaying(onPlay)) {
                    if (ButtonUtils.isFastDoubleClick(R.id.screen_prew)) {
                        return;
                    }
                    checkThePermisson(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, getString(R.string.write_permi)
                    );
                }
                break;
            case R.id.ptz_prew:
            case R.id.land_ptz_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.ptz_prew)) {
                    return;
                }
                // PTZ, close-all, close and mute are throttled but not gated on the pane state.
                // The player view decides what they do.
                scrollPagePlayView.ptzAction();
                break;
            case R.id.close_all_prew:
            case R.id.land_close_all_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_all_prew)) {
                    return;
                }
                scrollPagePlayView.allPlayClose();
                break;
            case R.id.close_prew:
            case R.id.land_close_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.close_prew)) {
                    return;
                }
                scrollPagePlayView.closePlayChoose();
                break;
            // Favorites has no throttle and just passes the action to the player view.
            case R.id.favorites:
            case R.id.land_favorites: {
                if (scrollPagePlayView != null) {
                    scrollPagePlayView.chooseFavoritesAction();
                }
            }
            break;
            case R.id.mute_prew:
            case R.id.land_mute_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.mute_prew)) {
                    return;
                }
                scrollPagePlayView.volume();
                break;
            // Layout buttons pass the pane count. true lets screenTextNum switch the stream to
            // match.
            case R.id.one_screen:
                screenTextNum(1, true);
                break;
            case R.id.four_screen:
                screenTextNum(4, true);
                break;
            case R.id.nine_screen:
                screenTextNum(9, true);
                break;
            case R.id.sixteen_screen:
                screenTextNum(16, true);
                break;
            // Stream numbers: 0 is labelled hd_text, 1 bd_text and 2 fluency_tv, the same mapping
            // stream2SetText uses.
            case R.id.hd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.hd_text));
                mLand_fluent.setText(getString(R.string.hd_text));
                scrollPagePlayView.switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.fluency_tv));
                mLand_fluent.setText(getString(R.string.fluency_tv));
                scrollPagePlayView.switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                mFlunt.setText(getString(R.string.bd_text));
                mLand_fluent.setText(getString(R.string.bd_text));
                scrollPagePlayView.switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.no_img:
                Action.startImageActivity(getContext());
                break;
        }
    }

    /**
     * Escapes backslashes and quotes so user input stays inside a JSON string value.
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Trims both fields, and an empty one stops here with a toast and focus on that field.
     * Otherwise it sends command 2036 with device_id, local_user and local_pwd. The progress
     * dialog shows only when exec returns 0, and changeDvicePwd closes it when the Result arrives.
     * For example, the account " admin " is sent as admin, and the password a"b as a\"b.
     */
    public void changeDevicePwd() {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.device_account_null));
            accountPopup.getView(R.id.account).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.psw_null));
            accountPopup.getView(R.id.password).requestFocus();
            return;
        }
        Result execResult = BitdogInterface.getInstance().exec(2036,
                String.format("{\"device_id\":\"%s\",\"local_user\":\"%s\",\"local_pwd\":\"%s\"}", device_id, jsonEscape(account), jsonEscape(pwd)), 1);
        if (execResult.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Account flow for direct devices. Command 2048 carries the old connect server and the
     * connection fields from createDirectInfo, with the typed user and password escaped. Its
     * Result is handled by changeDvicePwd like 2036.
     */
    public void changeDirectDevice(EqupInfo deviceInfo) {
        account = accountPopup.getAccount().trim();
        pwd = accountPopup.getPassword().trim();
        DirectInfo directInfo = deviceInfo.createDirectInfo();
        Result execResult = BitdogInterface.getInstance().exec(2048,
                String.format("{\"old_url\":\"%s\",\"deviceType\":\"%s\",\"deviceName\":\"%s\",\"ip\":\"%s\",\"port\":\"%s\",\"user\":\"%s\",\"password\":\"%s\",\"channelNumber\":\"%s\"}",
                        deviceInfo.getDeviceConnectServer(),
                        directInfo.getDeviceType(),
                        directInfo.getDeviceName(),
                        directInfo.getIp(),
                        directInfo.getPort(),
                        jsonEscape(account),
                        jsonEscape(pwd),
                        directInfo.getChannelNumber()), 1);
        if (execResult.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    /**
     * Remembers the swiped position and sends command 2061 with the item's path, file name and
     * numeric play mode. The item leaves the strip only when a 2061 Result with 0 comes back.
     */
    private void deleteChoose(List<ImageInfo> imageInfoList, int position) {
        previewTag = true;
        adapterPosition = position;
        ImageInfo imageInfo = imageInfoList.get(adapterPosition);
        BitdogInterface.getInstance().exec(2061, String.format("{\"path\":\"%s\",\"file_name\":\"%s\",\"playMode\":%d}", imageInfo.getPath(), imageInfo.getFileName(), imageInfo.getPlayMode()), 1);
    }

    /**
     * Playback callbacks of PageListener. The live preview leaves them empty.
     */
    @Override
    public void playbackTime(Calendar time) {
    }

    @Override
    public void playbackAllTime(List<TVideoFile> lists) {

    }

    /**
     * changeFlag 1 enters single-pane view and switches to stream 0, unless the remembered
     * multi-pane stream is already 0 or unset (-1). Any other flag restores beforeOneStream. For
     * example, four panes on stream 2 go to stream 0 on a double-tap to one pane and back to 2 on
     * the way out.
     */
    @Override
    public void doubleClick(int changeFlag) {
        if (changeFlag == 1) {
            if (beforeOneStream != 0 && beforeOneStream != -1) {
                scrollPagePlayView.switchStream(0);
            }
        } else {
            System.out.println("PreviewFragment.doubleClick" + beforeOneStream);
            scrollPagePlayView.switchStream(beforeOneStream);
        }
    }

    /**
     * Single-pane scrolling stays on stream 0.
     */
    @Override
    public void singleScrollScreen() {
        scrollPagePlayView.switchStream(0);
    }

    /**
     * Receives every Result posted on EventBus, on the posting thread, and acts only on commands
     * 2036, 2048 and 2061. A null event still closes the progress dialog.
     */
    @Subscribe
    public void changeDvicePwd(final Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        if (result.getCmd() == 2036 || result.getCmd() == 2048) {
            KLog.getInstance().e("PreviewFragment----changeDvicePwd--result--- %s", result).print();

            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // After a successful account change, panes replay only if the fragment is shown
                // and not paused.
                if (isShowing() && !isRunPause()) {
                    scrollPagePlayView.playAll();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                }
            } else {
                if (isShowing()) {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        } else if (result.getCmd() == 2061) {
            if (result.getExecResult() == 0) {
                // A 2061 success changes the strip only if images exist and this fragment started
                // the delete.
                if (datas == null || datas.size() == 0) {
                    return;
                }
                if (!previewTag) {
                    return;
                }
                // The removal runs later through post and uses the index saved by deleteChoose.
                // noImgShow then swaps in the placeholder if the strip became empty.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (datas.size() > 0) {
                            datas.remove(adapterPosition);
                            adapter.notifyItemRemoved(adapterPosition);
                        }
                        noImgShow();
                    }
                }, 3);
                ToastUtils.ToastMessage(getActivity(), getString(R.string.action_success));
                previewTag = false;
            } else {
                previewTag = false;
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }

    /**
     * Builds a fresh popup on each call. It gets the current label and whether streams 0, 1 and 2
     * are available, and its three buttons report back to onClick. The popup anchors to whichever
     * label was tapped.
     */
    public void showPop(boolean land) {
        boolean onboardEnable = scrollPagePlayView.checkStreamAble(0);
        boolean bdEnable = scrollPagePlayView.checkStreamAble(1);
        boolean floEnable = scrollPagePlayView.checkStreamAble(2);
        if (land) {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mLand_fluent.getText().toString(), onboardEnable, bdEnable, floEnable).createPopup();
        } else {
            popup = (ChangeStreamPopup) new ChangeStreamPopup(getContext(), lp, mFlunt.getText().toString(), onboardEnable, bdEnable, floEnable).createPopup();
        }
        bd = (TextView) popup.getView(R.id.bd_resolution);
        hd = (TextView) popup.getView(R.id.hd_resolution);
        flu = (TextView) popup.getView(R.id.flu_resolution);
        popup.bdTextOnClickListener(this).fluTextOnClickListener(this).hdTextOnClickListener(this);
        if (land) {
            popup.showAtAnchorView(mLand_fluent, 4, 0, 0, 0);
        } else {
            popup.showAtAnchorView(mFlunt, 4, 0, 0, 0);
        }
    }

    /**
     * Does nothing while an account popup is still open. The account field is editable only for
     * direct devices. Confirm sends direct devices to changeDirectDevice and all others to
     * changeDevicePwd.
     */
    private void showAccountPop(final EqupInfo device) {
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        device_id = device.getEqupId();
        accountPopup = (AccountPopup) new AccountPopup(getContext()).createPopup();
        accountPopup.setTitleText(device_id);
        accountPopup.setAccount(device.getLocalUser());
        accountPopup.setAccountEnable(device.isDirect());
        accountPopup.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.isDirect()) {
                    accountPopup.dismiss();
                    changeDirectDevice(device);
                } else {
                    changeDevicePwd();
                    accountPopup.dismiss();
                }
            }
        });
        if (accountPopup != null && !accountPopup.getPopupWindow().isShowing()) {
            accountPopup.showAtLocation(views.findViewById(R.id.review_layout).getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    /*
     * 设置屏幕大小显示
     * */
    public void screenTextNum(int size, boolean changeStream) {
        // size is the pane count 1, 4, 9 or 16, and the player view gets the side length 1 to 4.
        // Only the chosen icon uses its red drawable. With changeStream, one pane switches to
        // stream 0 and more panes return to beforeOneStream. Any other size does nothing.
        switch (size) {
            case 1:
                mOneScreen.setImageResource(R.drawable.one_screen_red_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(1);
                if (changeStream) {
                    scrollPagePlayView.switchStream(0);
                }
                break;
            case 4:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_red_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(2);
                if (changeStream) {
                    scrollPagePlayView.switchStream(beforeOneStream);
                }
                break;
            case 9:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_red_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_3x);
                scrollPagePlayView.setScreenNumber(3);
                if (changeStream) {
                    scrollPagePlayView.switchStream(beforeOneStream);
                }
                break;
            case 16:
                mOneScreen.setImageResource(R.drawable.one_screen_3x);
                mFourScreen.setImageResource(R.drawable.four_screen_3x);
                mNineScreen.setImageResource(R.drawable.nine_screen_3x);
                mSixteenScreen.setImageResource(R.drawable.sixteen_screen_red_3x);
                scrollPagePlayView.setScreenNumber(4);
                if (changeStream) {
                    scrollPagePlayView.switchStream(beforeOneStream);
                }
                break;
        }
    }

    /**
     * Sets both stream labels from a stream number. Numbers other than 0, 1 and 2 leave the labels
     * as they are.
     */
    private void stream2SetText(int stream) {
        if (mFlunt == null) {
            return;
        }
        switch (stream) {
            case 0:
                mFlunt.setText(R.string.hd_text);
                mLand_fluent.setText(R.string.hd_text);
                break;
            case 1:
                mFlunt.setText(R.string.bd_text);
                mLand_fluent.setText(R.string.bd_text);
                break;
            case 2:
                mFlunt.setText(R.string.fluency_tv);
                mLand_fluent.setText(R.string.fluency_tv);
                break;
        }
    }

    /**
     * Adds the image at once. Through post, it then hands the list to the adapter, and 200 ms
     * later scrolls to the last position and refreshes.
     */
    private void saveImageinfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        datas.add(imageInfo);
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                noImgShow();
                adapter.setData(datas);
                mPreviewRecycle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPreviewRecycle.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        }, 3);
    }

    /**
     * Runs on the main thread. Only an event tagged with requestCode and tag2 0 changes the player
     * view's device set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDeviceList(DeviceListEvent deviceListEvent) {
        System.out.println("deviceListEvent = [" + deviceListEvent + "]");
        if (deviceListEvent != null && deviceListEvent.getTag() == requestCode && deviceListEvent.getTag2() == 0) {
            scrollPagePlayView.setResource(deviceListEvent.getObj());
        }
    }

    /**
     * Does nothing in landscape. The flag keeps the following onHide and onPause from closing the
     * panes while the device manager is open.
     */
    @Override
    public void addClick() {
        if (screenIsLand) {
            return;
        }
        isAddClick = true;
        // The current player devices are passed along. The selection comes back as a
        // DeviceListEvent tagged with requestCode.
        DeviceManagerActivity.start(this, 1, scrollPagePlayView.getPlayerDevices(), requestCode);
    }

    @Override
    public void takePhoto(ImageInfo imageInfo) {
        if (imageInfo != null) {
            saveImageinfo(imageInfo);
        }
    }

    @Override
    public void record(ImageInfo imageInfo) {
        // A null image from record is dropped by saveImageinfo's own check.
        saveImageinfo(imageInfo);
    }

    /**
     * Swaps the record icons in both layouts. Without isAdded, getResources would have no context
     * to use.
     */
    @Override
    public void isRecording(final boolean record) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (record) {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_video_recording_3x), null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_video_recording_3x);
                } else {
                    mVideoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    mLandVideoPrew.setImageResource(R.drawable.land_icon_index_video3x);
                }
            }
        }, 3);
    }

    /**
     * The state is stored before posting, and the runnable reads the field when it runs. When
     * checkDefault holds, the close button turns into single reconnect.
     */
    @Override
    public void chooseIsPlaying(int play) {
        if (!isAdded()) {
            return;
        }
        onPlay = play;
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (!ScrollPagePlayerView.checkDefault(onPlay)) {
                    mClosePrew.setText(getString(R.string.close));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_index_close3x);
                } else {
                    mClosePrew.setText(getString(R.string.single_reconnection));
                    mClosePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_one_reconnect_3x), null, null);
                    mLandClosePrew.setImageResource(R.drawable.icon_one_reconnect_3x);
                }
            }
        }, 3);

    }

    /**
     * open true shows the btn_mute3x icons, and false shows the mute-off icons.
     */
    @Override
    public void volume(final boolean open) {

        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (open) {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute3x);
                } else {
                    mMutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute_off_3x), null, null);
                    mLandMutePrew.setImageResource(R.drawable.land_btn_mute_off_3x);
                }
            }
        }, 3);
    }

    /**
     * While the fragment is shown, the service counts time only while some pane plays. The
     * close-all button switches between close all and reconnect.
     */
    @Override
    public void allPlayStatus(final boolean anyPlaying) {
        if (isShowing()) {

            SystemEventService systemEventService = getSystemEventService();
            if (systemEventService != null) {
                if (anyPlaying) {
                    systemEventService.setTimeCompute(true);
                } else {
                    systemEventService.setTimeCompute(false);
                }
            }
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (anyPlaying) {
                    mCloseAllPrew.setText(getString(R.string.close_all));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_close_all3x);
                } else {
                    mCloseAllPrew.setText(getString(R.string.reconnection));
                    mCloseAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_recon_all3x), null, null);
                    mLandCloseAllPrew.setImageResource(R.drawable.btn_recon_all3x);
                }
            }
        }, 3);
    }

    /**
     * Shows playing panes over the total, for example 3 of 4 as 3/4.
     */
    @Override
    public void playNum(int play, int allNum) {
        play_size.setText(play + "/" + allNum);
    }

    /**
     * A stream reported outside single-pane view is remembered as beforeOneStream. The stream 0
     * forced in one pane therefore does not overwrite it, and leaving one pane can restore the
     * earlier choice.
     */
    @Override
    public void stream(final int stream) {
        KLog.getInstance().d("Previewfragment##stream stream = %d", stream).ws(5).print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                nowStream = stream;
                stream2SetText(stream);
                if (scrollPagePlayView.getScreenNumber() != 1) {
                    beforeOneStream = stream;
                }
            }
        }, 3);
    }

    /**
     * A pane whose device check failed opens the account popup, but only while the fragment is
     * shown.
     */
    @Override
    public void playCheckError(final EqupInfo playerDevice) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    showAccountPop(playerDevice);
                }
            }
        }, 3);
    }

    /**
     * The player reports a side length, and the button row wants a count. For example, 3 becomes
     * 9, and the stream is not changed.
     */
    @Override
    public void playScreenSize(int screenSize) {
        screenTextNum(screenSize * screenSize, false);
    }

    /**
     * Sets the favorites icons in both layouts.
     */
    @Override
    public void favoritesStatus(final boolean isFavorites) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (isFavorites) {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_on), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_on);
                } else {
                    favorites.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_favorites_nor), null, null);
                    mLandfavorites.setImageResource(R.drawable.land_btn_favorites_nor);
                }
            }
        }, 3);
    }

    /**
     * true means talk is live: pending opens are dropped, the ticker restarts from 0, and the
     * popup shows. false closes the popup, stops both runnables and calls volume on the player
     * view.
     */
    @Override
    public void talkStatus(final boolean talkStatus) {
        if (!isAdded()) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talkStatus) {
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                    countTimer();
                    if (talkPopup != null && !talkPopup.isShowing()) {
                        talkPopup.showAtLocation(scrollPagePlayView, Gravity.CENTER, 0, 0);
                    }
                    if (talkPopup != null) {
                        talkPopup.setTalkImage(R.drawable.voice);
                        talkPopup.setTalkTip(getString(R.string.talk_tip_tx));
                    }
                } else {
                    if (talkPopup != null && talkPopup.isShowing()) {
                        talkPopup.dismiss();
                    }
                    handler.removeCallbacks(timerRunnable);
                    handler.removeCallbacks(openTalkRunnable);
                    scrollPagePlayView.volume();
                }
            }
        }, 3);
    }

    /**
     * While a tip popup is open, the screen is forced back to portrait and nothing else changes.
     * Otherwise it switches between the portrait bottom bar and the landscape overlay, posts the
     * new orientation on EventBus, and tells the player view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isShowing()) {
            return;
        }
        if (getActivity() != null) {
            if (timeTipsPop != null && timeTipsPop.isShowing()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
            if (flowTipsPop != null && flowTipsPop.isShowing()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ScreenOrientationUtil.getInstance().stop();
                return;
            }
            // An open talk popup is closed on rotation and its scheduled work removed, so talk
            // does not survive the layout change.
            if (talkPopup != null && talkPopup.isShowing()) {
                talkPopup.dismiss();
                if (handler != null && timerRunnable != null && openTalkRunnable != null) {
                    handler.removeCallbacks(timerRunnable);
                }
                handler.removeCallbacks(openTalkRunnable);
            }
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏显示
            screenIsLand = false;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            if (line_view != null) {
                line_view.setVisibility(View.INVISIBLE);
            }
            land_type.setVisibility(View.GONE);
            // Portrait stops the overlay countdown. Landscape starts it, so the overlay hides
            // after 10 s without a touch.
            mTimer.cancel();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------2").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_portrait"));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏显示
            screenIsLand = true;
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
            if (line_view != null) {
                line_view.setVisibility(View.GONE);
            }
            land_type.setVisibility(View.VISIBLE);
            mTimer.start();
            KLog.getInstance().e("PreviewFragment onResume mConfiguration------3").print();
            EventBus.getDefault().post(new EventClientRequestManager("orientation_landscape"));
        }
        if (scrollPagePlayView != null && isShowing()) {
            scrollPagePlayView.hvChanged(newConfig.orientation);
        }
        // The landscape favorites button follows the same rule as favoritesShow.
        if (!needFavoritesView || !"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            mLandfavorites.setVisibility(View.GONE);
        } else {
            mLandfavorites.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ids match the request codes passed to checkThePermisson: 1 records, 2 takes a screenshot
     * and 5 marks the audio permission as granted.
     */
    @Override
    public void doAction(int id) {
        super.doAction(id);
        switch (id) {
            case 1:
                scrollPagePlayView.record();
                break;
            case 2:
                scrollPagePlayView.takePhoto();
                break;
            case 5:
                hasVoicePermiss = true;
                break;
        }
    }

    /**
     * Reloads the labels in the new language. The stream label goes back to fluency_tv whatever
     * stream is active.
     */
    @Override
    public void languageChanged() {
        mFlunt.setText(getString(R.string.fluency_tv));
        mLand_fluent.setText(getString(R.string.fluency_tv));
        mVideoPrew.setText(getString(R.string.video));
        mScreenPrew.setText(getString(R.string.screen));
        mPtzPrew.setText(getString(R.string.ptz));
        mMutePrew.setText(getString(R.string.mute));
        favorites.setText(getString(R.string.favorite));
        mClosePrew.setText(getString(R.string.close));
        mPreTalk.setText(R.string.talk_img_tx);
        mCloseAllPrew.setText(getString(R.string.close_all));
        if (scrollPagePlayView != null) {
            scrollPagePlayView.changeLanguage();
        }
    }

    /**
     * After a login result, favoritesShow runs again through post, so the button appears or hides
     * to match.
     */
    @Subscribe
    public void loginEvent(final LoginResult event) {
        if (event == null) {
            return;
        }
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                favoritesShow();
            }
        }, 3);

    }

    /**
     * A 10 s countdown whose 1 s ticks do nothing. When it finishes, it closes the stream popup
     * and slides the landscape overlay out. initFragmentTouch and onConfigurationChanged restart
     * or cancel it.
     */
    private CountDownTimer mTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (land_type.getVisibility() == View.VISIBLE) {
                dissmissView(land_type);
            }

        }
    };

    /**
     * Slides the view out with AnimationTool.BottomOut.
     */
    private void dissmissView(final View view) {
        AnimationTool.BottomOut(getContext(), view);
    }

    /**
     * Makes the view visible first, because BottomIn animates a view that may be hidden.
     */
    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationTool.BottomIn(getContext(), view);
    }

}
