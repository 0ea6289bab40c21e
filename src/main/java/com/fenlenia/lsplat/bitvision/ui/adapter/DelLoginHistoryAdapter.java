/*
 * Binds account names to rows and forwards taps to a DelHistoryListener as row positions. The list
 * is held by reference, so whoever removes an account from it must also notify this adapter.
 */
package com.fenlenia.lsplat.bitvision.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitvision.R;

import java.util.List;

/**
 * The login history dropdown: one row per account, tapping it picks the account, its delete
 * icon removes it.
 */
public class DelLoginHistoryAdapter extends RecyclerView.Adapter<DelLoginHistoryAdapter.Holder> {

    public interface DelHistoryListener {
        void clickItem(int position);

        void delHistory(int position);
    }

    private final List<String> accounts;
    private DelHistoryListener listener;

    public DelLoginHistoryAdapter(List<String> accounts) {
        this.accounts = accounts;
    }

    public void setDelHistoryListener(DelHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder at creation, not on each bind, and read the
        // position at click time, so a recycled holder reports the row it currently shows.
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_login_history, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setDelHistoryListener is called, taps on a row do nothing.
                if (listener != null) listener.clickItem(holder.getLayoutPosition());
            }
        });
        // The delete icon has its own listener and takes the click, so tapping it calls only
        // delHistory, not clickItem.
        holder.itemView.findViewById(R.id.history_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.delHistory(holder.getLayoutPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Position indexes the same list that getItemCount sizes, so the list must not shrink
        // without a notify.
        holder.account.setText(accounts.get(position));
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView account;

        Holder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.history_account);
        }
    }
}
