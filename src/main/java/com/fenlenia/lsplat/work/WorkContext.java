package com.fenlenia.lsplat.work;

/**
 * Build-wide settings of the work layer.
 */
public class WorkContext {
    /**
     * Which of the maker's apps this build is; 2 is this one.
     */
    public static final int CONTEXT_APP = 2;

    /**
     * Base address of the platform's web server (payment orders), from the system property
     * "lsplat.web.server"; this machine by default.
     */
    public static String WEB_SERVER = System.getProperty("lsplat.web.server", "http://localhost:8080");
}
