/*
 * Hosts FriendSuggestionsFragment, passing the intent's extras as its arguments, and hands
 * activity results to FacebookAppProvider after the default handling.
 */
package com.dradatro.android.friends.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.friends.R;

public class FriendSuggestionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_suggestions);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.friend_suggestions_container, FriendSuggestionsFragment.newInstance(getIntent().getExtras()))
              .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookAppProvider.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
