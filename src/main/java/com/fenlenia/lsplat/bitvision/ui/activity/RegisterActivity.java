/*
 * Fills AccountFormActivity with the register command and its title, submit and success strings.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import com.fenlenia.lsplat.bitvision.R;

/**
 * Creates an account (core command 2001).
 */
public class RegisterActivity extends AccountFormActivity {

    public RegisterActivity() {
        super(2001, R.string.register_title, R.string.register_submit, R.string.register_ok);
    }
}
