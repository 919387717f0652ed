package com.dradatro.android.friends.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.sharing.provider.FacebookAppProvider;
import com.dradatro.android.friends.R;

/**
 * The user's friends and friend requests, for the user the intent's extras name.
 */
public class FriendOverviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_overview);
        if (savedInstanceState == null) {
            // the friends list with the extras as its arguments, as FriendsFragment.newInstance
            // builds it; made by name, so this screen does not depend on the friends module's build
            Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.friend_overview_container, Fragment.instantiate(this, "com.dradatro.android.friends.view.FriendsFragment", arguments))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookAppProvider.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
