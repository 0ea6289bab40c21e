package com.fenlenia.lsplat.bitvision.ui.activity;

import com.fenlenia.lsplat.bitvision.R;

/**
 * Sets a new password for an existing account (core command 2002).
 */
public class ForgetPswActivity extends AccountFormActivity {

    public ForgetPswActivity() {
        super(2002, R.string.forget_psw_title, R.string.forget_psw_submit, R.string.forget_psw_ok);
    }
}
