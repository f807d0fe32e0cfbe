/*
 * Lists the accounts stored in the MeDoc and lets the user remove them. Reads and writes of the
 * MeDoc run on the io scheduler, and their results come back on the main thread. After a removal
 * is saved, the list is read again from the MeDoc and the listener, if set, reloads the event
 * list. Errors on either path are only logged.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The accounts (e-mail and third-party logins) kept on this device, from the event list's menu.
 * Removing one stops its invitations from being listed; the event list is told to reload.
 */
public class AccountsFragment extends CoreFragment {

    /**
     * Set by the host through setAccountFragmentListener; calls are skipped while it is null.
     */
    public interface AccountFragmentListener {
        void reloadEventList();

        void onEventRemoved(PrireRoEvent eventRemoved);
    }

    private AccountFragmentListener accountFragmentListener;
    private AccountsAdapter adapter;
    private TextView noAccountsTextView;

    public void setAccountFragmentListener(AccountFragmentListener accountFragmentListener) {
        this.accountFragmentListener = accountFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        Toolbar accountsToolbar = view.findViewById(R.id.accounts_toolbar);
        accountsToolbar.setTitle(mTrHelper.findBundled("eventslist.accounts.title"));
        accountsToolbar.setNavigationIcon(R.drawable.arrow_left);
        accountsToolbar.setNavigationContentDescription(getResources().getString(R.string.back));
        // The arrow pops the top back-stack entry of the fragment manager.
        accountsToolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());

        noAccountsTextView = view.findViewById(R.id.no_accounts);
        noAccountsTextView.setText(mTrHelper.findBundled("eventslist.accounts.empty"));
        ListView accountsList = view.findViewById(R.id.accounts_list);
        adapter = new AccountsAdapter(inflater);
        accountsList.setAdapter(adapter);

        // The list starts empty and fills when the asynchronous read delivers.
        loadAccounts();
        return view;
    }

    @SuppressLint("CheckResult")
    private void loadAccounts() {
        // The account values are copied into a new list on the io thread, so the adapter gets a
        // list apart from the MeDoc's map.
        MeDoc.get()
                .map(meDoc -> new ArrayList<>(meDoc.getAccounts().values()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAccounts, Timber::w);
    }

    private void showAccounts(List<MeDoc.AccountType> accounts) {
        // The reply can arrive after the fragment has been detached; the result is then dropped.
        if (!isAdded()) {
            return;
        }
        // Clearing first makes each load replace the rows rather than append to them.
        adapter.clear();
        adapter.addAll(accounts);
        noAccountsTextView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("CheckResult")
    private void removeAccount(MeDoc.AccountType account) {
        MeDoc.get()
                .flatMapCompletable(meDoc -> {
                    // Entries are keyed by account id, so the row's account is removed by that key
                    // before the MeDoc is saved.
                    meDoc.getAccounts().remove(account.id);
                    return meDoc.save();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Runs only after the save completes; the list is read afresh rather than
                    // edited in place.
                    loadAccounts();
                    if (accountFragmentListener != null) {
                        accountFragmentListener.reloadEventList();
                    }
                }, Timber::w);
    }

    private class AccountsAdapter extends ArrayAdapter<MeDoc.AccountType> {
        private final LayoutInflater inflater;

        AccountsAdapter(LayoutInflater inflater) {
            super(inflater.getContext(), R.layout.row_account);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the click listener is set again on each bind, so a
            // reused row removes the account now shown in it.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.row_account, parent, false);
            final MeDoc.AccountType account = getItem(position);
            ((TextView) row.findViewById(R.id.account_name)).setText(account.id);
            ((TextView) row.findViewById(R.id.account_type)).setText(account.getType().id);
            ImageButton removeButton = row.findViewById(R.id.remove_account);
            removeButton.setOnClickListener(v -> removeAccount(account));
            return row;
        }
    }
}
