/*
 * Puts the search fragment into its container, passing the launch extras, or an empty Bundle when
 * there are none, as its arguments.
 */
package com.dradatro.android.friends.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.friends.R;

/**
 * Hosts the user search, with the intent's extras as its arguments.
 */
public class FindFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        // Only on a first start; after recreation the fragment manager restores the fragment
        // already in the container.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.find_friends_container, FriendSearchFragment.newInstance(arguments))
                    .commit();
        }
    }
}
