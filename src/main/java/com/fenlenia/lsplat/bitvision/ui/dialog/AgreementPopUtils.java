package com.fenlenia.lsplat.bitvision.ui.dialog;

import android.content.Context;
import android.view.View;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.widget.pop.AppSettingPopup;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * Agreements the user accepts once before a feature (921: talking through a device).
 */
public class AgreementPopUtils {

    /**
     * The pop to agree to, not yet shown, or null once the user agreed. Agreeing stores the flag
     * and dismisses; the listeners, when given, run after agree or cancel.
     */
    public static AppSettingPopup createPop(Context context, int type, final View.OnClickListener agreeListener,
                                            final View.OnClickListener cancelListener) {
        final String key = "agreement_agreed_" + type;
        if ("true".equals(StringCache.getInstance().queryCache(key, "false"))) {
            return null;
        }
        final AppSettingPopup pop = (AppSettingPopup) new AppSettingPopup(context).createPopup();
        pop.setTitleText(context.getString(R.string.talk_agreement_title));
        pop.setContentText(context.getString(R.string.talk_agreement_content));
        pop.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringCache.getInstance().addCache(key, "true");
                pop.dismiss();
                if (agreeListener != null) {
                    agreeListener.onClick(v);
                }
            }
        });
        pop.cancelTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        return pop;
    }
}
