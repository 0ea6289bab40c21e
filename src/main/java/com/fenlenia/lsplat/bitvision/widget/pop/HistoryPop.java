/*
 * A dropdown list of the given accounts at the width the caller asks, shown in a RecyclerView with
 * a vertical LinearLayoutManager. The adapter is made only when createPopup() runs initViews;
 * before that, getAdapter returns null and adapterOnClickListener throws a NullPointerException.
 */
package com.fenlenia.lsplat.bitvision.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.bitvision.ui.adapter.DelLoginHistoryAdapter;

import java.util.List;

/**
 * The login history dropdown under the account field: the accounts of the given list, which the
 * caller keeps and refreshes through getAdapter().
 */
public class HistoryPop extends EasyPopup {

    private final List<String> accounts;
    private DelLoginHistoryAdapter adapter;

    public HistoryPop(Context context, int width, List<String> accounts) {
        super(context);
        this.accounts = accounts;
        setContentView(R.layout.pop_login_history, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView list = view.findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new DelLoginHistoryAdapter(accounts);
        list.setAdapter(adapter);
    }

    public DelLoginHistoryAdapter getAdapter() {
        return adapter;
    }

    public void adapterOnClickListener(DelLoginHistoryAdapter.DelHistoryListener listener) {
        // The listener goes to the current adapter, so it must be set again after another
        // createPopup() builds a new one.
        adapter.setDelHistoryListener(listener);
    }
}
