/*
 * Shared form for account screens: a subclass supplies the core command and string resources, the
 * button sends the trimmed account and password as JSON, and the outcome arrives later as a Result
 * on EventBus, which the public @Subscribe method makes BaseActivity register for.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The register and forgot-password screens: an account, a password and one button that sends
 * them to the core with the screen's command; success says so and closes the screen.
 */
public abstract class AccountFormActivity extends BaseActivity {

    private final int cmd;
    private final int titleRes;
    private final int submitRes;
    private final int okRes;
    private EditText mAccount;
    private EditText mPassword;

    /**
     * The resource ids are applied in onCreate: titleRes for the title, submitRes for the button
     * text, okRes for the success toast.
     */
    protected AccountFormActivity(int cmd, int titleRes, int submitRes, int okRes) {
        this.cmd = cmd;
        this.titleRes = titleRes;
        this.submitRes = submitRes;
        this.okRes = okRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_form);
        TitleView title = findViewById(R.id.form_title);
        title.setTitle(getString(titleRes));
        title.setTitleLeftDrawable(R.drawable.login_title_back_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAccount = findViewById(R.id.form_account);
        mPassword = findViewById(R.id.form_password);
        TextView submit = findViewById(R.id.form_submit);
        submit.setText(submitRes);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed as the login screen trims, so the same text signs in later.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.ToastMessage(this, getString(R.string.paw_null));
            return;
        }
        // Example: an account typed as a"b is quoted to "a\"b", so the body stays valid JSON and
        // the format string needs no quotes of its own.
        Result result = BitdogInterface.getInstance().exec(cmd,
                String.format("{\"account\":%s,\"password\":%s}", JSONObject.quote(account), JSONObject.quote(password)), 1);
        // Only an accepted call shows the dialog; the final outcome comes through onResult.
        if (result.getExecResult() == 0) {
            showProgressDialog();
        }
    }

    @Subscribe
    public void onResult(Result result) {
        // Every Result posted on the bus reaches this method, so those for other commands are
        // ignored.
        if (result == null || result.getCmd() != cmd) return;
        dismissProgressDialog();
        if (result.getExecResult() == 0) {
            // The application context keeps the toast valid after finish closes this screen.
            ToastUtils.ToastMessage(getApplicationContext(), getString(okRes));
            finish();
        } else {
            // A failure keeps the screen open with its fields, so the user can correct and resend.
            handleError(result.getExecResult(), cmd, result.getObj());
        }
    }
}
