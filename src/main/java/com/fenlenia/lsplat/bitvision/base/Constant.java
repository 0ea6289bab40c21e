package com.fenlenia.lsplat.bitvision.base;

public class Constant {
    /** The main screen's current tab (0 = preview). */
    public static int FRAGMENT_TAB = 0;
}
