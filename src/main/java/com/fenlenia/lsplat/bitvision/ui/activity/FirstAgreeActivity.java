/*
 * Runs the first-launch agreement screen. onCreate wires the agree and disagree buttons to this
 * activity's onClick, which tells them apart by view id.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.Action;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * The agreement shown on first launch: agree remembers it and opens the main screen, disagree
 * closes the app.
 */
public class FirstAgreeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusColor(0) is called before super.onCreate, the same order MainActivity and
        // GestureLockActivity use.
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_agree);
        ((TitleView) findViewById(R.id.agree_title)).setTitle(getString(R.string.agreement_title));
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree) {
            // Only agree writes agree_start_sure under key_agree_start_app and opens the main
            // screen; disagree writes nothing.
            StringCache.getInstance().addCache("key_agree_start_app", "agree_start_sure");
            Action.startMainActivity(this);
        }
        // finish runs for both buttons, so agree replaces this screen with the main one and
        // disagree just closes it.
        finish();
    }
}
