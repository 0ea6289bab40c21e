/*
 * Startup screen that decides, from cached flags and event-bus callbacks, whether the app opens
 * signed in, signed out, on the FirstAgreeActivity screen or behind a gesture lock. onCreate may
 * send command 2072 and then calls getLocalHistory, which either jumps at once in platform-only
 * mode or waits for a LoginHistoryEvent with the saved credentials. Those credentials drive
 * command 2003, and its Result, the 1003 Result and a UserInfo event each land in a subscriber
 * that updates the shared flags. jumpToMainActivity is re-entered from several of these callbacks
 * and navigates only once agreeCheck is true.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.work.mode.LoginRecord;
import com.fenlenia.lsplat.work.mode.UserInfo;
import com.fenlenia.lsplat.work.mode.event.LoginHistoryEvent;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    private String account = "";
    private String password;
    private boolean isPlatformLoginOK = false, isWebLoginOK = false;
    private boolean hasUserInfo = false;
    /**
     * When true, jumpToMainActivity only sends 1003 with need_return 0 and returns without
     * navigating; the 1003 callback then clears it and jumps again.
     */
    private boolean onlyLoginPlatform = false;

    private boolean needAgree = true;
    private boolean agreeCheck = false;
    /**
     * isRunToMain records that jumpToMainActivity reached navigation while agreeCheck was still
     * false, so the 2072 callback must navigate; isStartAgree lets only the first navigation
     * attempt through.
     */
    private boolean isRunToMain = false;
    private boolean isStartAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        String agree_start_flags = StringCache.getInstance().queryCache("key_agree_start_app","");
        if(!"agree_start_sure".equals(agree_start_flags)){
            needAgree = true;
            agreeCheck = false;
            // The request runs 200 ms later on this thread's Handler; the progress dialog is
            // dismissed in the 2072 branch of autioLoginEvent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                    BitdogInterface.getInstance().exec(2072,"{\"agree_type\":2}", 1);
                }
            },200);
        }else{
            needAgree = false;
            agreeCheck = true;
        }
        getLocalHistory();
    }


    private void getLocalHistory() {
        String exit_login_status = StringCache.getInstance().queryCache("exit_login_status", "");
        // History is requested only when the last session left exit_login_status "true"; a zero
        // result means the records arrive later through loginHistory, so nothing else happens
        // here.
        if ("true".equals(exit_login_status)) {
            Result result = BitdogInterface.getInstance().exec(2028, "", 1);
            KLog.getInstance().d("Loading-------GET_LOGIN_HISTORY_CMD----reslut  %s", result).print();
            if (result.getExecResult() != 0) {
                onlyLoginPlatform = true;
                jumpToMainActivity();
            } else {
                onlyLoginPlatform = false;
            }
        } else {
            onlyLoginPlatform = true;
            jumpToMainActivity();
        }
    }

    @Subscribe
    public void loginHistory(LoginHistoryEvent loginHistoryEvent) {
        if (loginHistoryEvent == null) {
            jumpToMainActivity();
            return;
        }
        if (loginHistoryEvent.getExecResult() == 0) {
            List<LoginRecord> loginRecordList = loginHistoryEvent.getLoginRecordList();
            if (loginRecordList != null && loginRecordList.size() > 0 && loginRecordList.get(0) != null) {
                account = loginRecordList.get(0).getAccount();
                password = loginRecordList.get(0).getPassword();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    onlyLoginPlatform = false;
                    autioLogin(account, password);
                    return;
                }
            }
        }
        onlyLoginPlatform = true;
        jumpToMainActivity();
    }

    /**
     * 根据 账号密码进行登录操作
     *
     * @param account
     * @param password
     */
    private void autioLogin(String account, String password) {

        // JSONObject.quote adds quotes and escapes, so account bob becomes "account":"bob"; the
        // 2003 Result returns through autioLoginEvent.
        BitdogInterface.getInstance().exec(2003, String.format("{\"account\":%s,\"password\":%s,\"local_ip\":\"%s\"}", JSONObject.quote(account), JSONObject.quote(password), ""), 1);

    }


    @Subscribe
    public void autioLoginEvent(Result result) {

        // The 2072 branch finishes navigation only if jumpToMainActivity already stopped for it: a
        // non-zero result with no stored agreement goes to checkGestureLock, anything else opens
        // FirstAgreeActivity. If the jump has not run yet, it later sees agreeCheck true and
        // navigates itself. Execution continues below, where no other branch matches 2072.
        if (result != null && result.getCmd() == 2072){
            dismissProgressDialog();
            String agree_start_flags = StringCache.getInstance().queryCache("key_agree_start_app","");

            StringCache.getInstance().addCache("login_user_id","");

            agreeCheck = true;
            if(result.getExecResult() != 0 && !"agree_start_sure".equals(agree_start_flags)){
                if(isRunToMain){
                    if(isStartAgree){
                        return;
                    }
                    isStartAgree = true;
                    checkGestureLock();
                    finish();
                }
            }else{
                if(isRunToMain){
                    if(isStartAgree){
                        return;
                    }
                    isStartAgree = true;
                    startActivity(new Intent(LoadingActivity.this, FirstAgreeActivity.class));
                    finish();
                }
            }
        }



        if (result == null) {
            jumpToMainActivity();
            return;
        }
        KLog.getInstance().d("LoadingActivity autioLoginEvent result = " + result).print();
        if (result.getCmd() == 1003) { //平台登录回调
            isPlatformLoginOK = result.getExecResult() == 0;
            // Whichever of the three results arrives last performs the jump; getUserInfo checks
            // the same pair. A failed platform login goes on signed out, as platform-only does.
            if (isPlatformLoginOK && isWebLoginOK && hasUserInfo) { //平台登录成功 && 账号登录成功 && 获取到了用户信息(所有条件齐全之后才允许跳转主页)
                BitdogInterface.getInstance().putData("islogin", "true");
                StringCache.getInstance().addCache("exit_login_status", "true");
                jumpToMainActivity();
            } else {
                // Clearing onlyLoginPlatform first makes the repeated jump send need_return 2 and
                // go on to navigation instead of returning early.
                if (onlyLoginPlatform == true || !isPlatformLoginOK) {
                    onlyLoginPlatform = false;
                    jumpToMainActivity();

                }
            }
            return;
        }
        if (result.getCmd() == 2003) {
            if (result.getExecResult() == 0) {
                isWebLoginOK = true;
                // A zero result from 2005 marks the session logged in for the next launch; 2014 is
                // sent whatever 2005 returned.
                Result loginResult = BitdogInterface.getInstance().exec(2005, "", 1);
                if (loginResult.getExecResult() == 0) {
                    StringCache.getInstance().addCache("exit_login_status", "true");
                    KLog.getInstance().d("LoadingActivity loginEvent result = " + result).print();
                }
                BitdogInterface.getInstance().exec(2014, "{\"need_cache\":\"0\"}", 1);
            } else {
                // onlyLoginPlatform is still false from loginHistory, so this jump continues to
                // navigation signed out.
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
                jumpToMainActivity();
            }
        }
    }

    /**
     * 获取个人信息，登录条件齐全时跳转主页；获取失败时退出登录并跳转
     *
     * @param userInfo
     */
    @Subscribe
    public void getUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            KLog.getInstance().e("LoadingActivity getUserInfo userInfo is null!!! ").print();
            jumpToMainActivity();
            return;
        }
        // The info is stored under userInfo so jumpToMainActivity can send its user id with 2007.
        if (userInfo.getExecResultCode() == 0) {
            KLog.getInstance().e("LoadingActivity getUserInfo userInfo userInfo = " + userInfo).print();
            hasUserInfo = true;
            BitdogInterface.getInstance().putData("userInfo", userInfo);
            if (isWebLoginOK && isPlatformLoginOK) { //平台登录成功,账号登录成功,获取用户信息成功,才能跳转
                BitdogInterface.getInstance().putData("islogin", "true");
                jumpToMainActivity();
            }
        } else {
            // hasUserInfo stays false here, so the following jump runs 2027 again.
            BitdogInterface.getInstance().exec(2027, "", 2);
            handleError(userInfo.getExecResultCode(), userInfo.getCmd(), userInfo.getObj());
            jumpToMainActivity();
        }
    }

    /**
     * 跳转主页
     */
    private void jumpToMainActivity() {
        // One of 2007 or 2027 is sent on every call, including calls that return early below.
        if (hasUserInfo && BitdogInterface.getInstance().getData("userInfo") != null) {
            UserInfo user = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            BitdogInterface.getInstance().exec(2007, user.getUserId(), 2);
        } else {
            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        KLog.getInstance().d("jumpToMainActivity run.").ws(3).print();
        // user_name carries the account only after a successful account login; otherwise
        // JSONObject.quote("") sends an empty string value.
        if (onlyLoginPlatform == true) {
            BitdogInterface.getInstance().exec(1003, String.format("{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":0}", JSONObject.quote(isWebLoginOK && (!TextUtils.isEmpty(account)) ? account : "")), 1);
            return;
        } else {
            BitdogInterface.getInstance().exec(1003, String.format("{\"user_name\":%s,\"local_ip\":\"\",\"need_return\":2}", JSONObject.quote(isWebLoginOK && (!TextUtils.isEmpty(account)) ? account : "")), 1);
        }



        if(!agreeCheck){
            isRunToMain = true;
            return;
        }
        if (needAgree) {
            // Several callbacks reach this point, so only the first opens FirstAgreeActivity.
            if (isStartAgree) return;
            isStartAgree = true;
            startActivity(new Intent(LoadingActivity.this, FirstAgreeActivity.class));
            finish();
            return;

        }else{
            checkGestureLock();
        }


    }





    /**
     * 检查是否启用了手势密码
     */
    private void checkGestureLock() {
        // After 1000 ms on the main looper, the gesture lock screen (request code 911) opens only
        // when gesture_lock and islogin are both "true"; otherwise MainActivity opens, and both
        // paths finish this activity.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String gestureLock = StringCache.getInstance().queryCache("gesture_lock", "false");
                if ("true".equals(gestureLock) && "true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    Action.startGestureLockActivity(LoadingActivity.this, 911, true);
                    LoadingActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    LoadingActivity.this.finish();
                } else {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    LoadingActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    LoadingActivity.this.finish();
                }

            }
        }, 1000);
    }

}
