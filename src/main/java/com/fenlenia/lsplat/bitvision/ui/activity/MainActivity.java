/*
 * Hosts the tab fragments in main_container through BaseActivity's fragment hooks, and keeps the
 * title bar in step with login state and orientation. onCreate shows the tag for
 * Constant.FRAGMENT_TAB. onResume reads the login flag, relabels the entry and starts the
 * orientation watcher, which onPause stops. onRequest hides or shows the title on orientation
 * messages.
 */
package com.fenlenia.lsplat.bitvision.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.base.BaseActivity;
import com.fenlenia.lsplat.bitvision.base.Constant;
import com.fenlenia.lsplat.bitvision.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitvision.ui.fragment.PreviewFragment;
import com.fenlenia.lsplat.bitvision.ui.view.TitleView;
import com.fenlenia.lsplat.bitvision.utils.ScreenOrientationUtil;
import com.longse.lsapc.lsacore.BitdogInterface;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a title bar with the login entry (sign out while signed in), and the tabs' fragments.
 */
public class MainActivity extends BaseActivity {

    /** Fragment tags by tab; tab 0 is the preview. */
    private static final String[] TABS = {"preview"};

    private TitleView mTitle;
    private TextView mLogin;
    /**
     * Refreshed on each onResume, so the click handler acts on the state as of the last return to
     * this screen.
     */
    private boolean mSignedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTitle = findViewById(R.id.main_title);
        mTitle.setTitle(getString(R.string.app_name));
        mLogin = findViewById(R.id.main_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(MainActivity.this, LoginActivity.class);
                // Signed in, LoginActivity gets the extra clear=0; signed out, it gets a plain
                // intent.
                startActivity(mSignedIn ? login.putExtra("clear", 0) : login);
            }
        });
        // Constant.FRAGMENT_TAB indexes TABS, so it must stay 0 while TABS holds a single tag.
        showFragment(TABS[Constant.FRAGMENT_TAB], null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact string true counts as signed in; null or any other value reads as signed
        // out.
        mSignedIn = "true".equals(BitdogInterface.getInstance().getData("islogin"));
        mLogin.setText(mSignedIn ? R.string.main_logout : R.string.main_login);
        // The watcher started here is stopped in onPause, so orientation is followed only while
        // this screen is in front.
        ScreenOrientationUtil.getInstance().start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public void addFragment() {
        // Registers PreviewFragment under the same preview tag that onCreate passes to
        // showFragment.
        addFragment(TABS[0], PreviewFragment.class);
    }

    @Override
    public int getFramentLayoutID(String tag) {
        // Every tag goes into the one container, whatever the tag.
        return R.id.main_container;
    }

    /** The preview hides the bar in landscape and shows it again in portrait. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequest(EventClientRequestManager request) {
        // Any message other than the two orientation strings leaves the title as it is.
        if ("orientation_landscape".equals(request.getMessage())) {
            mTitle.setVisibility(View.GONE);
        } else if ("orientation_portrait".equals(request.getMessage())) {
            mTitle.setVisibility(View.VISIBLE);
        }
    }
}
