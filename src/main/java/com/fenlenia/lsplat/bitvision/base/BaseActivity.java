/*
 * Shared lifecycle for every screen. onCreate records the activity with the application, registers
 * with EventBus only when a public @Subscribe method exists, binds SystemEventService
 * asynchronously and, for screens that host fragments, lets the subclass register tag-to-class
 * pairs. showFragment later instantiates or reveals those fragments. onDestroy undoes each of the
 * onCreate steps. Touch listeners see every event before the view tree, and a locale change is
 * passed on to each BaseFragment.
 */
package com.fenlenia.lsplat.bitvision.base;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.fenlenia.lsplat.bitvision.MyApplication;
import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.service.SystemEventService;
import com.fenlenia.lsplat.bitvision.utils.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of every screen: keeps the activity list, registers subclasses that subscribe on EventBus,
 * binds SystemEventService, shows fragments by tag and the progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /** Gets every touch on the screen before the views do. */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    protected MyApplication myApplication;
    private ProgressDialog progressDialog;
    private SystemEventService systemEventService;
    private boolean subscribes;
    private Locale locale;
    private String shownTag;
    /**
     * Tag to fragment class, filled by addFragment(tag, class); a class is only instantiated the
     * first time its tag is shown.
     */
    private final Map<String, Class<? extends Fragment>> fragments = new HashMap<>();
    private final List<MyOnTouchListener> touchListeners = new ArrayList<>();

    /**
     * Callbacks arrive on the main thread after bindService returns, so getSystemEventService is
     * null until then and again after a disconnect.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the in-process binder is cast; any other binder leaves the service null and
            // bindServiceSuccess is not called.
            if (service instanceof SystemEventService.LocalBinder) {
                systemEventService = ((SystemEventService.LocalBinder) service).getService();
                bindServiceSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            systemEventService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application class to be MyApplication.
        myApplication = (MyApplication) getApplication();
        myApplication.addActivity(this);
        locale = getResources().getConfiguration().locale;
        // getMethods lists public methods including inherited ones, so a public @Subscribe method
        // anywhere in the class chain counts; EventBus.register throws for a class without
        // subscriber methods, which is why the scan comes first.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                subscribes = true;
                break;
            }
        }
        if (subscribes) {
            EventBus.getDefault().register(this);
        }
        bindService(new Intent(this, SystemEventService.class), connection, Context.BIND_AUTO_CREATE);
        // Runs inside super.onCreate, so a subclass's addFragment() executes before any code the
        // subclass places after that call.
        if (hasFragment()) {
            addFragment();
        }
    }

    /** Colours the status bar; 0 gives the title bar colour. Callable before super.onCreate. */
    public void setStatusColor(int color) {
        getWindow().setStatusBarColor(color == 0 ? ContextCompat.getColor(this, R.color.title_bg) : color);
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request posted from another thread may arrive after finish(); showing the
                // dialog is then skipped. The dialog is built once and reused.
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /** Shows the error as a toast: the message the core gave, else the code. */
    public void handleError(int code, int cmd, Object obj) {
        // Example: obj null and code -5 give the error_code string formatted with -5; a non-null
        // obj is shown through its toString.
        String message = obj != null ? obj.toString() : getString(R.string.error_code, code);
        ToastUtils.ToastMessage(this, message);
    }

    public SystemEventService getSystemEventService() {
        return systemEventService;
    }

    /** Runs once SystemEventService is bound. */
    public void bindServiceSuccess() {
    }

    /** True when the screen hosts fragments; then addFragment() runs once in onCreate. */
    public boolean hasFragment() {
        return false;
    }

    public void addFragment() {
    }

    public void addFragment(String tag, Class<? extends Fragment> fragmentClass) {
        fragments.put(tag, fragmentClass);
    }

    /** The container the fragment with this tag goes into. */
    public int getFramentLayoutID(String tag) {
        return 0;
    }

    /**
     * Shows the fragment with this tag (created with bundle the first time), hiding the others.
     * A tag that addFragment never registered shows nothing.
     */
    public void showFragment(String tag, Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        // An existing instance is reused, so bundle only matters when the fragment is first
        // created.
        Fragment target = manager.findFragmentByTag(tag);
        if (target == null && !fragments.containsKey(tag)) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Every other visible fragment in the manager is hidden, including ones this screen never
        // registered; when target is null nothing is excluded.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != target && !fragment.isHidden()) {
                transaction.hide(fragment);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setShowing(false);
                    ((BaseFragment) fragment).onHide();
                }
            }
        }
        if (target == null) {
            // Example: with a and b registered and a showing, showFragment(b, args) hides a, calls
            // its onHide, creates b with args in getFramentLayoutID(b), then calls b's onShow.
            target = Fragment.instantiate(this, fragments.get(tag).getName(), bundle);
            transaction.add(getFramentLayoutID(tag), target, tag);
        } else {
            transaction.show(target);
        }
        // Commits synchronously so the fragment is attached before onShow runs, and does not throw
        // when state was already saved.
        transaction.commitNowAllowingStateLoss();
        shownTag = tag;
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).setShowing(true);
            ((BaseFragment) target).onShow();
        }
    }

    /** Back in front, the screen shows its fragment again, so that its onShow runs. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (shownTag != null) {
            // The fragment already exists, so the null bundle is never used.
            showFragment(shownTag, null);
        }
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        touchListeners.add(listener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy so a listener may unregister itself inside onTouch; return values
        // are ignored and the event always continues to the views.
        for (MyOnTouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes, such as rotation, reach no fragment here; only a different
        // locale does.
        if (!newConfig.locale.equals(locale)) {
            locale = newConfig.locale;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).languageChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed before the window goes away; the remaining steps undo onCreate's bind,
        // registration and list entry in turn.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        unbindService(connection);
        if (subscribes) {
            EventBus.getDefault().unregister(this);
        }
        myApplication.removeActivity(this);
    }
}
