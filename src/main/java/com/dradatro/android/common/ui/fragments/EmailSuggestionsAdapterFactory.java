package com.dradatro.android.common.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.dradatro.android.common.util.ValidationUtil;

import java.util.ArrayList;

/**
 * Suggests the e-mail addresses of the accounts on the device while the user types one.
 */
final class EmailSuggestionsAdapterFactory {

    private EmailSuggestionsAdapterFactory() {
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
