package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;

/**
 * The viewing-time and mobile-data tips: a countdown text with cancel (keep watching) and sure
 * (stop now).
 */
public class TimeFlowTipsPop extends AppSettingPopup {

    public TimeFlowTipsPop(Context context) {
        super(context);
    }
}
