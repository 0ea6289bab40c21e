/*
 * A dialog-style popup with a title, an account field, a password field and cancel/sure buttons,
 * 300 dp wide, that dims the screen behind it to 40%. The constructor only records the layout, and
 * initViews binds the fields when createPopup() runs, so every setter and getter here must wait
 * until then. Cancel always dismisses, and sure runs whatever listener the caller passes to
 * sureTextOnClickListener.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

/**
 * Asks for a device's LAN account and password.
 */
public class AccountPopup extends EasyPopup {
    private TextView titleText;
    private EditText account;
    private EditText password;

    public AccountPopup(Context context) {
        super(context);
        // 300 dp converted to pixels and truncated; at density 1.5 that is 450 px.
        setContentView(R.layout.pop_account,
                (int) (300 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDimEnable(true);
        setDimValue(0.4f);
    }

    @Override
    protected void initViews(View view) {
        titleText = view.findViewById(R.id.title_text);
        account = view.findViewById(R.id.account);
        password = view.findViewById(R.id.password);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setAccount(String text) {
        account.setText(text);
    }

    public void setAccountEnable(boolean enable) {
        account.setEnabled(enable);
    }

    public String getAccount() {
        return account.getText().toString();
    }

    public String getPassword() {
        return password.getText().toString();
    }

    /**
     * getView returns null before createPopup(), so calling this earlier throws a
     * NullPointerException.
     */
    public void sureTextOnClickListener(View.OnClickListener listener) {
        getView(R.id.sure).setOnClickListener(listener);
    }
}
