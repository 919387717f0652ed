package com.dradatro.android.common.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.dradatro.android.common.util.ValidationUtil;

import java.util.ArrayList;

/**
 * Suggests the e-mail addresses of the accounts on the device while the user types one; the
 * welcome pager keeps it as the page of its position.
 */
public final class EmailSuggestionsAdapterFactory extends Fragment {

    public static EmailSuggestionsAdapterFactory newInstance() {
        return new EmailSuggestionsAdapterFactory();
    }

    static ArrayAdapter<String> createAdapter(Context context) {
        ArrayList<String> addresses = new ArrayList<String>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (ValidationUtil.RegexPatterns.EMAIL.matcher(account.name).matches() && !addresses.contains(account.name)) {
                    addresses.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // without the accounts permission there are no suggestions
        }
        return new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, addresses);
    }
}
