/*
 * Runs the login screen: it collects an account and password, offers a dropdown of earlier logins,
 * lets the user show or hide the password and choose whether it is saved, and sends the login
 * through BitdogInterface.exec. Results come back as EventBus events: loginEvent handles the
 * command 2003 and 1003 results, and getUserInfo handles the user profile. Three shared flags
 * record which of these has succeeded, and whichever handler sees the last success opens the main
 * activity and finishes this one. A layout listener slides the form up while the soft keyboard
 * covers it.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.ui.adapter.DelLoginHistoryAdapter;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.bitvision.ui.view.TouchScrollView;
import com.fenlenia.lsplat.bitvision.utils.AnimationTool;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;
import com.fenlenia.lsplat.bitvision.widget.pop.EasyPopup;
import com.fenlenia.lsplat.bitvision.widget.pop.HistoryPop;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.longse.player.bean.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mLoginTitle;
    private ImageView mPic;
    private EditText mUsername;
    private EditText mPassword;
    private TextView mForgetPsw;
    private TextView mRegister;
    private TextView mLogin;
    private TextView mLoginwith;
    private ImageView isShowPsw;
    private ImageView downImg;
    private TextView mSavePsw;
    private TouchScrollView scrollView;
    private EasyPopup popup;
    private LinearLayout mContent;
    private RelativeLayout mLogo;

    /**
     * Tracks whether the password is shown in plain text; false matches the hidden transformation
     * set in initView.
     */
    private boolean isShow = false;
    private String account;
    private String password;

    /**
     * These three flags start false and are set only on success; login completes once all three
     * are true, in whatever order the events arrive.
     */
    private boolean isWebLoginOK = false;
    private boolean isPlatformLoginOK = false;
    private boolean hasUserInfo = false;

    /**
     * Holds "1" or "0" as stored under save_psw. It picks the checkbox icon, and doLogin sends it
     * as the numeric save field.
     */
    private String keepPsw;
    /**
     * Replaced by each successful LoginHistoryEvent; index 0 supplies the prefilled account and
     * password.
     */
    private List<LoginRecord> records = new ArrayList<>();
    private DelLoginHistoryAdapter adapter;
    private boolean isFilter = false;

    private HistoryPop historyPop;
    /**
     * Account strings shown by the history dropdown, kept index-aligned with records by
     * loginHistory and setDel.
     */
    private List<String> localhistory = new ArrayList<>();

    private boolean hisPopIshowing = false;
    /**
     * Copied from the "clear" intent extra, -1 when absent; only 0 triggers the reset in onCreate
     * and the extra back handling.
     */
    private int clearInfo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        clearInfo = getIntent().getIntExtra("clear", -1);
        // A clear value of 0 resets the gesture lock settings, marks islogin and exit_login_status
        // false and runs two core commands, all before the views are built.
        if (clearInfo == 0) {
            //清空应用数据
            StringCache.getInstance().addCache("gesture_lock", "false");
            StringCache.getInstance().addCache("gesture_lock_passward", "");
            BitdogInterface.getInstance().exec(2070, "", 2);
            BitdogInterface.getInstance().putData("islogin", "false");
            StringCache.getInstance().addCache("exit_login_status", "false");
            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        // Read before initView because initView chooses the save-password icon from this value; it
        // defaults to "0".
        keepPsw = StringCache.getInstance().queryCache("save_psw", "0");
        initView();
        setScroll();

    }

    private void initView() {
        mLoginTitle = findViewById(R.id.login_title);
        mPic = findViewById(R.id.pic);
        mUsername = findViewById(R.id.username);//帐号
        mPassword = findViewById(R.id.password);//密码
        mForgetPsw = findViewById(R.id.forget_psw);
        mRegister = findViewById(R.id.register);
        mLogin = findViewById(R.id.login);
        mLoginwith = findViewById(R.id.login_with);
        isShowPsw = findViewById(R.id.psw_show_img);
        downImg = findViewById(R.id.down_img);
        mSavePsw = findViewById(R.id.save_psw);

        scrollView = findViewById(R.id.scrollView);
        mContent = findViewById(R.id.content);

        mLogo = findViewById(R.id.icon_relative);
        mForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPsw.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegister.getPaint().setAntiAlias(true);
        mRegister.getPaint().setFakeBoldText(true);//加粗
        // The hide icon and the password transformation start in step with isShow being false.
        isShowPsw.setImageResource(R.drawable.icon_psw_hide_3x);
        mPassword.setTypeface(Typeface.DEFAULT);
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // "1" shows icon_store_password; any other value shows the unselected icon. onClick keeps
        // the same mapping when it toggles.
        if (keepPsw.equals("1")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_store_password_3x);
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_store_password_choose_3x);
            mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        mLoginTitle.setStatus(0);
        mLoginTitle.setTitleLeftDrawable(R.drawable.login_title_back_3x);
        mLoginTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened with clear=0 and the application's activity list
                // holds fewer than two entries, the main activity is started before finishing.
                // onBackPressed applies the same rule.
                if (clearInfo == 0) {
                    if (myApplication.queryActivity().size() < 2) {
                        Action.startMainActivity(LoginActivity.this);
                    }
                }
                finish();
            }
        });
        mLoginwith.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForgetPsw.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        isShowPsw.setOnClickListener(this);
        mSavePsw.setOnClickListener(this);
        downImg.setOnClickListener(this);

        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit where start differs from before clears the password. Typing a character
                // at offset 3 (start 3, before 0) clears it, and so does setText over a non-empty
                // field (start 0, before = old length). Replacing an empty field (0, 0) keeps it,
                // which is why callers set the username before the password.
                if (start != before) {
                    mPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //查询登录历史记录
        BitdogInterface.getInstance().exec(2028, "", 1);
    }

    private void inputFilter(String s) {
        localhistory.clear();
        for (LoginRecord record : records) {
            if (record.equals(s)) {
                continue;
            } else {
                if (record.getAccount().startsWith(s)) {
                    localhistory.add(record.getAccount());
                }
            }
        }
        if (localhistory.size() == 0) {
            //关闭弹框
            if (historyPop != null) {
                historyPop.dismiss();
                mUsername.setEnabled(true);
            }
        } else {
            if (historyPop != null) {
                if (!historyPop.getPopupWindow().isShowing()) {
                    historyPop.showAsDropDown(mUsername);
                    mUsername.requestFocus();
                    mPassword.setEnabled(true);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the history dropdown at the given pixel width over localhistory, and keeps its
     * adapter so later list changes can be refreshed.
     */
    private void initHistoryPop(int width) {
            historyPop = (HistoryPop) new HistoryPop(this, width, localhistory).createPopup();
            // A non-focusable popup with SOFT_INPUT_ADJUST_NOTHING leaves keyboard focus in the
            // account field, and the window is not resized while the list is open.
            historyPop.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            historyPop.getPopupWindow().setFocusable(false);
            historyPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Every dismissal, whether from code or from a touch, resets the arrow icon
                    // and the showing flag.
                    downImg.setImageResource(R.drawable.icon_down_3x);
                    hisPopIshowing = false;
                }
            });
            adapter = historyPop.getAdapter();
            //登录记录点击与删除监听
            historyPop.adapterOnClickListener(new DelLoginHistoryAdapter.DelHistoryListener() {
                @Override
                public void clickItem(int position) {
                    setClick(position);
                }

                @Override
                public void delHistory(int position) {
                    setDel(position);
                }
            });

    }

    /**
     * 设置点击历史记录项的方法
     */
    private void setClick(int position) {
        // Positions outside localhistory skip the fill step, but the popup is still dismissed
        // below.
        if (position < localhistory.size()) {
            String itemInfo = localhistory.get(position);
            String password = "";
            // The loop does not stop at the first match, so if two records share an account the
            // later record's password wins.
            for (LoginRecord record : records) {
                if (record.equals(itemInfo)) {
                    continue;
                } else {
                    if (record.getAccount().equals(itemInfo)) {
                        password = record.getPassword();
                    }
                }
            }
            // Only "***" or an empty string is logged, so the password text never reaches the log.
            KLog.getInstance().e("LoginActivity----psw----- %s", TextUtils.isEmpty(password) ? "" : "***").print();
            mUsername.setText(itemInfo);
            mUsername.setSelection(itemInfo.length());
            // Set after the username, whose text watcher may clear the password field.
            mPassword.setText(password);

        }
        // Dismissing fires the popup's dismiss listener, which restores the down arrow.
        historyPop.dismiss();
        mPassword.setEnabled(true);
    }

    /**
     * 设置清除历史记录项的方法
     *
     * @param position 点击的位置
     */
    private void setDel(int position) {
        // Removes the entry both in the core store, through command 2063, and in the local lists.
        // The same index is removed from records and localhistory, which relies on the two lists
        // staying aligned.
        if (position < localhistory.size()) {
            String account = localhistory.get(position);
            if (TextUtils.isEmpty(account)) return;
            // JSONObject.quote adds the surrounding quotes and escapes, so an account of a"b is
            // sent as {"account":"a\"b"}.
            BitdogInterface.getInstance().exec(2063, String.format("{\"account\":%s}", JSONObject.quote(account)), 1);
            records.remove(position);
            localhistory.remove(position);
            // The dropdown closes only when no records remain.
            if (records.size() == 0) {
                if (historyPop != null) {
                    historyPop.dismiss();
                    mPassword.setEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a history query result. A non-zero exec result, a null list or an empty list leaves
     * the fields and the dropdown untouched.
     */
    @Subscribe
    public void loginHistory(LoginHistoryEvent bean) {
        if (bean == null) return;
        if (bean.getExecResult() == 0) {
            records = bean.getLoginRecordList();
            KLog.getInstance().e("LoginActivity----records----- %s", records).print();
            if (records != null && records.size() > 0) {
                // UI work is handed to BitdogInterface.post so that the view updates run from the
                // posted Runnable.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (records != null && records.size() > 0 && records.get(0) != null) {
                            // The username is set before the password because the username watcher
                            // clears the password field when it replaces non-empty text.
                            mUsername.setText(records.get(0).getAccount());
                            mPassword.setText(records.get(0).getPassword());
                            //光标移至文本末尾
                            if (records.get(0).getAccount() != null) {
                                mUsername.setSelection(records.get(0).getAccount().length());
                            }
                        }
                        // Appends every account in record order, so dropdown positions match
                        // record indices, which setClick and setDel depend on.
                        for (int i = 0; records != null && i < records.size(); i++) {
                            localhistory.add(records.get(i).getAccount());
                        }
                        //历史记录框宽度与帐号输入框一致
                        mUsername.post(new Runnable() {
                            public void run() {
                                initHistoryPop(mUsername.getMeasuredWidth());
                            }
                        });
                    }
                }, 3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Flips the icon, the save_psw cache entry and keepPsw together, so the next doLogin
            // sends the new choice.
            case R.id.save_psw:
                // The stored choice flips the current keepPsw.
                if (keepPsw.equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_store_password_choose_3x);
                    mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    StringCache.getInstance().addCache("save_psw", "0");
                    keepPsw = "0";
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_store_password_3x);
                    mSavePsw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    StringCache.getInstance().addCache("save_psw", "1");
                    keepPsw = "1";
                }
                break;
            case R.id.psw_show_img:
                if (!isShow) {
                    // 如果选中，显示密码
                    isShowPsw.setImageResource(R.drawable.icon_psw_show_3x);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the caret back at the end of the text after the transformation method
                    // changes.
                    mPassword.setSelection(mPassword.getText().length());
                    isShow = !isShow;
                } else {
                    // 否则隐藏密码
                    isShowPsw.setImageResource(R.drawable.icon_psw_hide_3x);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    isShow = !isShow;
                }
                break;
            case R.id.forget_psw:
                Action.startForgetPswActivity(this);
                break;
            case R.id.register:
                Action.startRegisterActivity(this);
                break;
            case R.id.login:
                submit();
                break;
            case R.id.login_with:
                showPop();
                break;
            case R.id.down_img:
                // Does nothing when there is no history. Otherwise it shows the dropdown under the
                // account field with an up arrow, or dismisses it and shows the down arrow.
                if (localhistory != null && localhistory.size() > 0) {
                    if (historyPop == null || !historyPop.isShowing()) {
                        if (historyPop != null) {
                            if (!historyPop.getPopupWindow().isShowing()) {
                                historyPop.showAsDropDown(mUsername);
                            }
                            downImg.setImageResource(R.drawable.icon_up_3x);
                        }
                        hisPopIshowing = !hisPopIshowing;
                    } else {
                        if (historyPop.getPopupWindow().isShowing()) {
                            historyPop.dismiss();
                        }
                        downImg.setImageResource(R.drawable.icon_down_3x);
                        hisPopIshowing = !hisPopIshowing;
                    }
                }
                KLog.getInstance().e("LoginActivity----hisPopIshowing----- %s", hisPopIshowing).print();
                break;
            default:
                break;
        }
    }

    private void showPop() {
        // Builds a new dimmed popup on every tap and anchors it at the login_lin view; tapping
        // outside closes it.
        popup = new EasyPopup(this)
                .setContentView(R.layout.login_with_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)//设置屏幕外点击是否消失
                .setBackgroundDimEnable(true)//背景是否变暗
                .setDimValue(0.5f)//变暗系数
                .setDimColor(Color.BLACK)//变暗颜色
                .createPopup();
        TextView wechat = (TextView) popup.getView(R.id.wechat);
        TextView twitter = (TextView) popup.getView(R.id.twitter);
        TextView google = (TextView) popup.getView(R.id.google);
        TextView facebook = (TextView) popup.getView(R.id.facebook);
        popup.showAtAnchorView(findViewById(R.id.login_lin), 0, 0);

        wechat.setOnClickListener(this);
        twitter.setOnClickListener(this);
        google.setOnClickListener(this);
        facebook.setOnClickListener(this);
    }

    private void submit() {
        // Both fields are trimmed, so input made only of spaces counts as empty and shows the
        // paw_null toast instead of logging in.
        account = mUsername.getText().toString().trim();
        password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.paw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        doLogin(account, password);
    }

    /**
     * Sends the credentials as JSON. For bob / p1 with keepPsw "1", the string is
     * {"account":"bob","password":"p1","local_ip":"","save":1}. local_ip is always empty here.
     */
    private void doLogin(String account, String password) {
        String localip = "";
        Result result = BitdogInterface.getInstance().exec(2003,
                String.format("{\"account\":%s,\"password\":%s,\"local_ip\":\"%s\",\"save\":%d}",
                        JSONObject.quote(account), JSONObject.quote(password), localip, Integer.valueOf(keepPsw)), 1);
        // The progress dialog appears only if the command was accepted; the login outcome then
        // arrives through loginEvent.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void loginEvent(Result result) {
        if (result == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("loginEvent----result---- %s", result).print();
        if (result.getCmd() == 1003) {
            // A failed platform login closes the dialog and shows the error; login does not
            // complete.
            if (result.getExecResult() != 0) {
                dismissProgressDialog();
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
                return;
            }
            isPlatformLoginOK = true;
            // Completes the login only if the web step and the user info have already arrived;
            // otherwise getUserInfo finishes it later. The user info is read back from
            // BitdogInterface data, where getUserInfo stored it.
            if (isWebLoginOK && hasUserInfo) {
                BitdogInterface.getInstance().putData("islogin", "true");
                if (hasUserInfo) {
                    if (BitdogInterface.getInstance().getData("userInfo") != null) {
                        UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                        BitdogInterface.getInstance().exec(2007, info.getUserId(), 2);
                    }
                }
                dismissProgressDialog();
                Action.startMainActivity(this);
                finish();
            }
        } else if (result.getCmd() == 2003) {
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                // After the web step succeeds, command 2005 runs synchronously. Its success alone
                // records exit_login_status as "true", and command 2014 is then sent with
                // need_cache "0".
                Result result2 = BitdogInterface.getInstance().exec(2005, "", 1);
                if (result2.getExecResult() == 0) {
                    KLog.getInstance().d("LoginActivity loginEvent result = " + result).print();
                    StringCache.getInstance().addCache("exit_login_status", "true");
                }
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
            } else {
                dismissProgressDialog();
                // A failure with no payload shows a generic web-response toast, because
                // handleError has nothing to read.
                if (result.getObj() == null) {
                    ToastUtils.ToastMessage(getApplicationContext(), getString(R.string.web_response_error));
                } else {
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                }
            }
        }
    }

    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoginActivity getUserInfo userInfo is null!!! ").print();
            dismissProgressDialog();
            return;
        }
        if (userInfo.getExecResultCode() == 0) {
            EventBus.getDefault().post(LoginResult.login());
            KLog.getInstance().e("LoginActivity getUserInfo userInfo userInfo = " + userInfo).print();
            hasUserInfo = true;
            BitdogInterface.getInstance().putData("userInfo", userInfo);
            // Finishes the login here only when both login results have already succeeded.
            // Otherwise the 1003 branch of loginEvent completes it using the stored profile.
            if (isWebLoginOK && isPlatformLoginOK) {
                BitdogInterface.getInstance().exec(2007, userInfo.getUserId(), 2);
                BitdogInterface.getInstance().putData("islogin", "true");
                dismissProgressDialog();
                Action.startMainActivity(this);
                finish();
            }
        } else {
            dismissProgressDialog();
            handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
        }
    }


    private void setScroll() {
        // Returning true consumes every touch, so the user cannot scroll the view by hand; it
        // moves only through the animations below.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // A change in layout bottom larger than a third of the screen height counts as the
        // keyboard opening or closing. Zero bottoms, seen during first layout, are ignored.
        final int keyHeight = getResources().getDisplayMetrics().heightPixels / 3;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 布局高度变化超过屏幕三分之一视为软键盘弹出或收起
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    Log.e("onLayoutChange", "up------>" + (oldBottom - bottom));
                    // Example: with heightPixels 1920, keyHeight is 640. If the bottom drops from
                    // 1800 to 1000 (a drop of 800), the keyboard counts as open. With the content
                    // bottom at 1200, dis is 200, so the form slides up 200 px over 300 ms and the
                    // logo shrinks.
                    int dis = mContent.getBottom() - bottom;
                    if (dis > 0) {  //dis>0表示内容被键盘遮挡
                        scrollView.setFlag(true);
                        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(mContent, "translationY", 0.0f, -dis);
                        mAnimatorTranslateY.setDuration(300);
                        mAnimatorTranslateY.setInterpolator(new LinearInterpolator());
                        mAnimatorTranslateY.start();
                        AnimationTool.zoomIn(mLogo, 0.6f, dis);
                    }
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    Log.e("onLayoutChange", "down------>" + (bottom - oldBottom));
                    // On close, dis is measured against the old, shorter bottom, which gives the
                    // same shift that was applied on open. The form then animates from its current
                    // offset back to 0.
                    int dis = mContent.getBottom() - oldBottom;
                    if (dis > 0) {
                        scrollView.setFlag(false);
                        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(mContent, "translationY", mContent.getTranslationY(), 0);
                        mAnimatorTranslateY.setDuration(300);
                        mAnimatorTranslateY.setInterpolator(new LinearInterpolator());
                        mAnimatorTranslateY.start();
                        //键盘收回后，logo恢复原来大小，位置同时回到动画前位置
                        AnimationTool.zoomOut(mLogo, 0.6f);

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the title back button before the default back handling finishes
        // the activity.
        if (clearInfo == 0) {
            if (myApplication.queryActivity().size() < 2) {
                Action.startMainActivity(LoginActivity.this);
            }
        }
        super.onBackPressed();
    }
}
