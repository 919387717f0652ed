package com.dradatro.android.friends.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.friends.R;
import com.dradatro.android.friends.model.data.Friend;
import com.dradatro.android.friends.presenter.FriendsListPresenter;
import com.dradatro.android.friends.presenter.items.ActionItem;
import com.dradatro.android.friends.presenter.items.FriendItem2;
import com.dradatro.android.friends.view.adapter.FriendsAdapter;
import com.dradatro.android.friends.view.adapter.viewholder.FriendViewHolder;
import com.dradatro.android.tracking.TrackingProvider;

import java.util.List;

/**
 * Friends list screen. The presenter pushes content and navigation through the FriendsItemsView
 * callbacks.
 */
public final class FriendsFragment extends FriendsBaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, FriendsItemsView {
  private Toolbar                toolbar;
  private RecyclerView           recyclerView;
  private FriendsAdapter         adapter;
  private FriendsListPresenter   presenter;
  private View                   rootView;
  private FriendsAdapter.Listener adapterListener = new FriendsAdapter.SimpleListener() {
    @Override public final void onFriendAccepted(Friend friend) {
      presenter.removeFriend(friend);
    }

    @Override public final void onFriendDeclined(Friend friend) {
      presenter.declineFriendRequest(friend);
    }

    @Override public final void onFriendRemoved(Friend friend) {
      presenter.inviteFriend(friend);
    }

    @Override public final void onFriendClicked(Friend friend) {
      presenter.acceptFriendRequest(friend);
    }

    @Override public final void onActionSelected(ActionItem actionItem) {
      presenter.onListEvent(actionItem);
    }
  };

  public static FriendsFragment newInstance(Bundle arguments) {
    // A null bundle is replaced so that getArguments() is never null when it is copied into
    // intents later.
    if (arguments == null) {
      arguments = new Bundle();
    }

    final FriendsFragment f = new FriendsFragment();
    f.setArguments(arguments);
    return f;
  }

  @Nullable
  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_friends, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.friends_list);
    toolbar = (Toolbar) rootView.findViewById(R.id.friends_toolbar);
    return rootView;
  }

  @Override public final void onStart() {
    super.onStart();
    TrackingProvider.getInstance().getTracker().reportScreenView(getActivity(), "friends");
  }

  @Override public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar.setNavigationOnClickListener(this);
    toolbar.inflateMenu(R.menu.menu_friends);
    toolbar.setOnMenuItemClickListener(this);

    RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(lm);

    // Created once the views are set up. onResume and onRequestPermissionsResult both call it.
    presenter = new FriendsListPresenter(getActivity(), this, buildConfiguration());
  }

  @Override public final void onResume() {
    super.onResume();
    presenter.resume();
  }

  @Override public final void onDestroy() {
    super.onDestroy();
    presenter.detach();
  }

  @Override public final void showFriends(List<FriendItem2> items) {
    // The adapter is created on the first delivery and reused afterwards. setAdapter runs only
    // when the RecyclerView has none, for example a freshly inflated view.
    if (adapter == null) {
      adapter = new FriendsAdapter(getActivity(), items, adapterListener);
    } else {
      adapter.replaceItems(items);
    }
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(adapter);
    }
  }

  @Override public final void openFriendSuggestions(boolean autoConnectFacebook) {
    Intent intent = new Intent(getActivity(), FriendSuggestionsActivity.class);
    // Passes this fragment's arguments on, so the next screen gets the same configuration.
    intent.putExtras(getArguments());
    intent.putExtra("autoConnectFacebook", autoConnectFacebook);
    getActivity().startActivity(intent);
  }

  @Override public final void requestContactsPermission() {
    showPermissionDialog(false);
  }

  @Override public final void openFindFriends() {
    Intent intent = new Intent(getActivity(), FindFriendsActivity.class);
    intent.putExtras(getArguments());
    getActivity().startActivity(intent);
  }

  @Override public final void updateFriend(FriendItem2 removedFriend, List<FriendItem2> insertedFriends) {
    adapter.replaceItem(removedFriend, insertedFriends);
  }

  @Override public final void removeFriend(FriendItem2 friend) {
    adapter.updateItem(friend);
  }

  @Override public final void showFriendAdded(FriendItem2 friend) {
    // highlight the row of the added friend if it is currently bound
    int position = adapter.findPosition(friend);
    if (position != -1) {
      RecyclerView.ViewHolder oldHolder = recyclerView.findViewHolderForAdapterPosition(position);
      if (oldHolder instanceof FriendViewHolder) {
        FriendViewHolder holder = (FriendViewHolder) oldHolder;
        holder.highlight();
      }
    }
  }

  @Override public final void onClick(View v) {
    getActivity().onBackPressed();
  }

  @Override public final boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.friends_menu_search) {
      openFindFriends();
    }

    return true;
  }

  @Override public final void showSnackbar() {
    String message = getString(R.string.friends_snackbar_message);

    Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
    snackbar.show();
  }

  @Override public final void onRequestPermissionsResult(int requestCode, String permissions[],
                               int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Reloads only if the first result is granted and a fresh check confirms READ_CONTACTS.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
      ActivityCompat.checkSelfPermission(getActivity(),
        Manifest.permission.READ_CONTACTS) ==
        PackageManager.PERMISSION_GRANTED) {
      presenter.resume();
    }
  }

  /**
   * Shows the contacts permission explanation. The first time, OK requests the permission and
   * clears the justification flag. Later, OK requests it again if the system would show a
   * rationale. Otherwise the method calls itself with forceSettings set, offering the app settings
   * instead.
   */
  private void showPermissionDialog(boolean forceSettings) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getResources().getString(R.string.contacts_permission_title));
    builder.setMessage(getResources().getString(R.string.contacts_permission_message));

    // The preferences file and its key share one name. The default of true marks the first time.
    final SharedPreferences prefs = getActivity().getSharedPreferences("showJustificationFirst", Context.MODE_PRIVATE);
    Boolean showJustificationFirst = prefs.getBoolean("showJustificationFirst", true);

    if (showJustificationFirst) {
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CONTACTS }, 1);

          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("showJustificationFirst", false);
          editor.commit();
        }
      });
    } else {
      if (forceSettings) {
        builder.setPositiveButton(R.string.contacts_permission_settings, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI opens this app's own details page in Settings.
            i.setData(Uri.parse("package:" + getActivity().getApplication().getPackageName()));
            dialog.dismiss();
            getActivity().startActivity(i);
          }
        });
      } else {
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CONTACTS }, 1);
          }
        });
      }
    }

    // Re-read here, this still equals showJustificationFirst, because the flag is only written
    // when OK is clicked.
    Boolean showJustificationOnlyOnce =
      getActivity().getSharedPreferences("showJustificationFirst", Context.MODE_PRIVATE).getBoolean("showJustificationFirst", true);
    // First time: shown even without a rationale, since shouldShowRequestPermissionRationale is
    // false before the permission was ever requested.
    if (showJustificationOnlyOnce && !forceSettings && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
      builder.show();
    } else if (forceSettings || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
      builder.show();
    } else {
      // permission was permanently denied: offer to open the app settings instead
      showPermissionDialog(true);
    }
  }
}
