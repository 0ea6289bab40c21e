package com.fenlenia.lsplat.work;

/**
 * Build-wide settings of the work layer.
 */
public class WorkContext {
    /**
     * Which of the maker's apps this build is; 2 is this one.
     */
    public static final int CONTEXT_APP = 2;
}
