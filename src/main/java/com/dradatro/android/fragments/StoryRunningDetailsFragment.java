/*
 * Shows the details of one story run, chosen by an int "id" argument, and drives its download,
 * purchase, trailer and start actions. Loader 0 reads the story run row for the title,
 * description, duration and purchase keys. When it finishes, it starts loader 1, which reads the
 * per-language items. loadItems then picks one item, and updateUi sets the action button to Start,
 * Download or a purchase price. The hosting activity is cast to StoryRunningDetailsActivity
 * throughout. It owns the download service and billing, and it calls back through the Purchase2
 * methods and the public show/reset methods. The audio trailer plays through the StoryPlayer
 * singleton, and a song-completed broadcast registered from onStart to onStop resets the play/stop
 * icon.
 */
package com.dradatro.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseStoryRunResponse;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.activities.StoryRunningDetailsActivity;
import com.dradatro.android.amazon.download.AmazonDownload;
import com.dradatro.android.billing.BillingHelper;
import com.dradatro.android.billing.PurchaseStore;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.request.ShareOptions;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.ui.activities.base.BaseActivity;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.util.analytics.TrackingReporterProvider;
import com.dradatro.android.common.util.Logger;
import com.dradatro.android.contentProvider.storyrunning.StoryRunningFacade;
import com.dradatro.android.data.StoryRunItem;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.music.StoryPlayer;
import com.dradatro.android.music.player.Song;
import com.dradatro.android.sharing.events.StoryRunShare;
import com.dradatro.android.ui.PlayStopDrawable;
import com.dradatro.android.util.Purchase2;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.common.util.UnitFormatUtils;
import com.dradatro.android.util.analytics.AnalyticsTracker;
import com.dradatro.android.util.webservice.WebserviceHelper;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class StoryRunningDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, Purchase2
{

    /**
     * Holds one item per language code, filled by loadItems from loader 1. The map is cleared on
     * every reload, and if two rows share a language, the later row wins. A non-empty map means
     * loadItems has already chosen selectedItem.
     */
    private final HashMap<String, StoryRunItem> itemsByLanguage = new HashMap<String, StoryRunItem>();
    /**
     * Set in onCreateView. While it is null, onLoadFinished skips the header fill and updateUi
     * does nothing.
     */
    View rootView;
    @Bind(R.id.fragment_story_running_details_title)
    TextView title;
    @Bind(R.id.fragment_story_running_details_sub_title)
    TextView subTitle;
    @Bind(R.id.fragment_story_running_details_duration)
    TextView duration;
    @Bind(R.id.fragment_story_running_details_genre)
    TextView genre;
    @Bind(R.id.fragment_story_running_details_length_textview)
    TextView lengthTextView;
    @Bind(R.id.fragment_story_running_details_set_language_textview)
    TextView languageTextView;
    @Bind(R.id.fragment_story_running_details_genre_textview)
    TextView genreTextView;
    @Bind(R.id.fragment_story_running_details_description)
    TextView description;
    @Bind(R.id.fragment_story_running_details_action)
    TextView actionButton;
    @Bind(R.id.fragment_story_running_details_audio_trailer)
    TextView audioTrailerButton;
    @Bind(R.id.fragment_story_running_details_audio_trailer_icon)
    ImageView audioTrailerIcon;
    /**
     * Play/stop icon for the audio trailer. setStopped(true) shows the stopped state, and
     * playPreview switches it to playing.
     */
    PlayStopDrawable trailerDrawable;
    @Bind(R.id.fragment_story_running_details_audio_trailer_progress)
    ProgressBar audioTrailerDownloadProgressBar;
    @Bind(R.id.fragment_story_running_details_download_container)
    View downloadContainer;
    @Bind(R.id.fragment_story_running_details_download_progress)
    ProgressBar downloadProgress;
    @Bind(R.id.fragment_story_running_details_download_cancel)
    View cancelDownload;
    @Bind(R.id.fragment_story_running_details_progress)
    ProgressBar verifyingProgress;
    @Bind(R.id.fragment_story_running_details_button_container)
    LinearLayout buttonContainer;
    @Bind(R.id.fragment_story_running_details_language_spinner)
    Spinner languageSpinner;
    /**
     * In-app product key read from the story run row. When it is null, startDownload records a
     * zero-price purchase event and downloads without server verification.
     */
    private String inAppPurchaseKey;
    /**
     * Read from the "id" argument in onCreate. It is used as the language-preference key and the
     * auto-start key, and startVideoTrailer requires it to be greater than 0.
     */
    private int storyRunId;
    private String storyRunKey;
    private int titleResId;
    private String titleText;
    private String infoText;
    private long storyDuration;
    /**
     * Set when startDownload runs before any item is selected. loadItems clears it and retries the
     * download once the items arrive.
     */
    private boolean pendingDownload;
    /**
     * The item for selectedLanguage. It stays null until loadItems finds at least one item row.
     */
    private StoryRunItem selectedItem;
    private String selectedLanguage;
    private long clickTime;
    /**
     * Set only by the purchase click. onVerificationResult starts a download only when this is
     * true, so a verification without a purchase click here only refreshes the UI.
     */
    private boolean purchaseStarted;
    private boolean purchaseRequested;
    /**
     * Registered in onStart and unregistered in onStop. The intent and action checks guard against
     * a null intent before the trailer icon is reset.
     */
    private final BroadcastReceiver songCompletedReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if ((intent != null) && "com.dradatro.android.music.SONG_COMPLETED".equals(intent.getAction()))
            {
                StoryRunningDetailsFragment.this.onSongCompleted();
            }
        }
    };


    /**
     * Hides the button row first, then either starts the download or shows a no-network toast.
     * onVerificationResult also calls this listener directly, passing actionButton, to begin the
     * download after a purchase is verified.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View v)
        {
            StoryRunningDetailsFragment.this.buttonContainer.setVisibility(View.GONE);

            if (DradatroUtils.isNetworkAvailable(StoryRunningDetailsFragment.this.getActivity()))
            {
                StoryRunningDetailsFragment.this.startDownload();
            }
            else
            {
                Toast.makeText(StoryRunningDetailsFragment.this.getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Restores the Download button and its listener before asking the activity's download service
     * to cancel. The cast assumes the host is StoryRunningDetailsActivity.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View v)
        {
            StoryRunningDetailsFragment.this.downloadContainer.setVisibility(View.GONE);
            StoryRunningDetailsFragment.this.buttonContainer.setVisibility(View.VISIBLE);
            StoryRunningDetailsFragment.this.actionButton.setVisibility(View.VISIBLE);
            StoryRunningDetailsFragment.this.actionButton.setText(R.string.download);
            StoryRunningDetailsFragment.this.actionButton.setOnClickListener(StoryRunningDetailsFragment.this.downloadClickListener);

            final StoryRunningDetailsActivity activity = (StoryRunningDetailsActivity) StoryRunningDetailsFragment.this.getActivity();
            if (activity.downloadService != null)
            {
                activity.downloadService.cancel();
            }
        }

    };
    /**
     * Handles three cases in order. If the player is playing anything, it stops and the icon shows
     * stopped. If the trailer file is already on disk, it plays. Otherwise the trailer is
     * downloaded through the activity behind an indeterminate spinner, and the result returns via
     * showTrailerProgress, onPreviewDownloaded or onTrailerDownloadFailed.
     */
    private final View.OnClickListener audioTrailerClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View v)
        {
            if (StoryRunningDetailsFragment.this.selectedItem != null)
            {
                final StoryRunItem si = StoryRunningDetailsFragment.this.selectedItem;

                if (StoryPlayer.getInstance(StoryRunningDetailsFragment.this.getActivity()).isPlaying())
                {
                    final StoryPlayer s = StoryPlayer.getInstance(StoryRunningDetailsFragment.this.getActivity());
                    StoryRunningDetailsFragment.this.trailerDrawable.setStopped(true);
                    s.stop();
                }
                else if (si.isAudioTrailerDownloaded(StoryRunningDetailsFragment.this.getActivity()))
                {
                    StoryRunningDetailsFragment.this.playPreview(si.previewLocalFileName);
                }
                else
                {
                    if (DradatroUtils.isNetworkAvailable(StoryRunningDetailsFragment.this.getActivity()))
                    {
                        final Uri remote = Uri.parse(StoryRunningDetailsFragment.this.selectedItem.previewRemoteFileName);
                        final Uri local = Uri.parse(StoryRunningDetailsFragment.this.selectedItem.previewLocalFileName);

                        final DownloadFile download = new DownloadFile(remote, local, StoryRunningDetailsFragment.this.selectedItem.previewFileName);

                        StoryRunningDetailsFragment.this.audioTrailerIcon.setVisibility(View.INVISIBLE);
                        StoryRunningDetailsFragment.this.audioTrailerDownloadProgressBar.setIndeterminate(true);
                        StoryRunningDetailsFragment.this.audioTrailerDownloadProgressBar.setVisibility(View.VISIBLE);

                        if (StoryRunningDetailsFragment.this.getActivity() instanceof StoryRunningDetailsActivity)
                        {
                            ((StoryRunningDetailsActivity) StoryRunningDetailsFragment.this.getActivity()).startDownload(download);
                        }
                    }
                    else
                    {
                        Toast.makeText(StoryRunningDetailsFragment.this.getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Holds the result of StoryRunHelper.isStoryRunUnlocked or isStoryRunAccessible. When true,
     * updateUi offers Start or Download and the feedback menu item is shown. When false, the
     * button becomes a purchase button.
     */
    private boolean purchasable = false;
    /**
     * Maps the chosen spinner label to a language key. The English label gives "en", and any other
     * label gives "de". The setSelection calls in onLoadFinished also trigger this listener, but
     * nothing changes until loadItems has set selectedItem.
     */
    private final AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public final void onItemSelected(AdapterView parent, View v, int position, long id)
        {
            final String selected = parent.getItemAtPosition(position).toString();
            String languageKey = "en";
            if (!selected.equalsIgnoreCase(getString(R.string.english)))
            {
                languageKey = "de";
            }

            // The switch happens only when the new key differs from the current item's language
            // and an item exists for it. For example, with "de" chosen, the current item "en" and
            // a map of {en, de}, the fragment switches to the "de" item.
            if (itemsByLanguage != null && selectedItem != null && languageKey != null && !selectedItem.language.equals(languageKey) && itemsByLanguage.containsKey(languageKey))
            {
                final StoryPlayer s = StoryPlayer.getInstance(getActivity());
                trailerDrawable.setStopped(true);
                s.stop();

                // do not switch languages if a download is active
                AmazonDownload downloadService = ((StoryRunningDetailsActivity) getActivity()).downloadService;
                if (downloadService != null && downloadService.isDownloading(selectedItem.fileName))
                    return;

                // The choice is stored per storyRunId so that the next loader-0 run restores the
                // same spinner position, and updateUi rebuilds the button state for the new item.
                selectedItem = itemsByLanguage.get(languageKey);
                selectedLanguage = languageKey;
                StoryRunHelper.setSelectedLanguage(getActivity(), storyRunId, selectedItem.language);
                StoryRunningDetailsFragment.this.updateUi();
            }
        }

        @Override
        public final void onNothingSelected(AdapterView adapterView)
        {
            return;
        }
    };
    /**
     * Passes the selected item's language, local file, key and lastProgress to
     * StoryRunHelper.resumeOrStartStoryRun, which lets it resume where the run stopped. updateUi
     * attaches this listener only when items exist, so selectedItem is set at that point.
     */
    private final View.OnClickListener startClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View view)
        {
            StoryRunHelper.resumeOrStartStoryRun((BaseActivity) StoryRunningDetailsFragment.this.getActivity(), StoryRunningDetailsFragment.this.storyRunId, StoryRunningDetailsFragment.this.storyDuration, StoryRunningDetailsFragment.this.titleText, StoryRunningDetailsFragment.this.getFragmentManager(), StoryRunningDetailsFragment.this.selectedItem.lastProgress, StoryRunningDetailsFragment.this.selectedItem.language, StoryRunningDetailsFragment.this.selectedItem.localFileName, StoryRunningDetailsFragment.this.selectedItem.storyRunKey);
        }
    };
    /**
     * Set when startVideoTrailer runs before an item is selected. The loader-1 branch of
     * onLoadFinished retries the trailer.
     */
    private boolean pendingVideoTrailer = false;
    /**
     * Starts billing only if the activity is alive, is a StoryRunningDetailsActivity and has a
     * ready BillingHelper. The activity then records the SKU as pending. Otherwise a toast with
     * the Play services install text is shown. The result returns through showVerifying and
     * onVerificationResult.
     */
    private final View.OnClickListener purchaseClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(final View view)
        {
            clickTime = System.currentTimeMillis();
            purchaseStarted = true;
            final FragmentActivity activity = StoryRunningDetailsFragment.this.getActivity();
            if (activity != null && !activity.isFinishing() && activity instanceof StoryRunningDetailsActivity)
            {
                final BillingHelper billingHelper = ((StoryRunningDetailsActivity) StoryRunningDetailsFragment.this.getActivity()).getSettings();
                if (billingHelper.isReady())
                {
                    billingHelper.launchPurchase(activity, inAppPurchaseKey);
                    ((StoryRunningDetailsActivity) getActivity()).setPendingSku(inAppPurchaseKey);
                    AnalyticsTracker.getInstance().trackEvent(activity, "click", storyRunKey);
                    purchaseRequested = true;
                }
                else
                {
                    Toast.makeText(getActivity(), getString(com.google.android.gms.ads.R.string.common_google_play_services_install_text_phone), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Handles two chained loaders. Loader 0 fills the header from the story run row and then
     * always starts loader 1, even when the row is missing. This order ensures storyRunKey is set
     * before loadItems builds each StoryRunItem with it.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object data)
    {
        final Cursor c = (Cursor) data;

        if (loader.getId() == 0)
        {
            // Header work is skipped when the view is gone or the cursor is empty (moveToFirst
            // returns false), but loader 1 is still started below.
            if ((rootView != null) && (c != null) && c.moveToFirst())
            {

                storyDuration = c.getLong(c.getColumnIndex("duration"));
                storyRunKey = c.getString(c.getColumnIndex("story_run_key"));
                inAppPurchaseKey = c.getString(c.getColumnIndex("in_app_purchase_key"));

                selectedLanguage = c.getString(c.getColumnIndex("selected_language"));
                // A null or "en" preference selects spinner position 0, and anything else selects
                // position 1. This relies on the adapter order English, German set up in
                // onCreateView.
                if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase("en"))
                    languageSpinner.setSelection(1);
                else
                    languageSpinner.setSelection(0);


                // This local flag comes from the raw "purchaseable" column, where 1 means true. It
                // is combined with the stored purchase state in isStoryRunUnlocked to set the
                // field.
                final boolean purchasable = c.getInt(c.getColumnIndex("purchaseable")) == 1;
                final int durationSeconds = c.getInt(c.getColumnIndex("duration"));

                final String storyRunKey = c.getString(c.getColumnIndex("story_run_key"));
                // Hyphens are replaced so the key can serve as a string-resource name. For
                // example, "a-b" looks up R.string "a_b".
                final String genreKey = c.getString(c.getColumnIndex("genre_key")).replace('-', '_');
                final String writer = c.getString(c.getColumnIndex("story_writer"));
                final String soundProducer = c.getString(c.getColumnIndex("sound_producer"));

                this.purchasable = StoryRunHelper.isStoryRunUnlocked(getActivity(), storyRunKey, inAppPurchaseKey, purchasable);

                // Resources are found by name built from the key. For key "k", the lookups are
                // "k_title", "k_subtitle" and "k_description". getIdentifier returns 0 when a name
                // is missing, and the title fallback and setTextOrBlank handle that 0.
                titleResId = getResources().getIdentifier(storyRunKey + "_title", "string", getActivity().getPackageName());
                final int subTitleResId = getResources().getIdentifier(storyRunKey + "_subtitle", "string", getActivity().getPackageName());
                final int descriptionResId = getResources().getIdentifier(storyRunKey + "_description", "string", getActivity().getPackageName());
                final int genreResId = getResources().getIdentifier(genreKey, "string", getActivity().getPackageName());

                titleText = getString(titleResId != 0 ? titleResId : R.string.story_run);
                this.title.setText(titleText);
                setTextOrBlank(subTitle, subTitleResId);
                setTextOrBlank(genre, genreResId);

                // Builds infoText as an optional description followed by a blank line, then
                // "Author: …" and "Sound: …" lines. For example: "D\n\nAuthor: W\nSound: P\n".
                // updateUi appends the voice-over artist right after it.
                final StringBuilder sb = new StringBuilder();
                if (descriptionResId != 0)
                {
                    sb.append(getString(descriptionResId)).append("\n\n");
                }
                appendLine(sb, getString(R.string.author), writer);
                appendLine(sb, getString(R.string.sound), soundProducer);

                infoText = sb.toString();

                // The duration column holds seconds, so it is converted to milliseconds. For
                // example, 1800 becomes 1,800,000.
                this.duration.setText(UnitFormatUtils.formatDuration(durationSeconds * 1000, true));

                // Rebuilds the options menu so that onCreateOptionsMenu sees the updated
                // purchasable flag and shows or hides the feedback item.
                getActivity().supportInvalidateOptionsMenu();
            }
            // forceLoad requests a fresh query for the items, even when initLoader hands back an
            // existing loader 1.
            getLoaderManager().initLoader(1, getArguments(), this).forceLoad();
        }
        else
        {
            // Loader 1 delivers the item rows. A trailer that was requested before any item
            // existed is started here.
            loadItems(c);
            if (pendingVideoTrailer)
            {
                StoryRunningDetailsFragment.this.startVideoTrailer();
            }
        }
    }

    /**
     * The "id" argument is the only one. onCreate reads it, and the same Bundle is passed to both
     * loaders.
     */
    public static StoryRunningDetailsFragment newInstance(int storyRunId)
    {
        final StoryRunningDetailsFragment frag = new StoryRunningDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt("id", storyRunId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        storyRunId = getArguments().getInt("id");
        setHasOptionsMenu(true);
    }

    /**
     * Views must be bound before they are used below. The ":" suffix is appended to the static
     * labels in code. Loader 0 starts the data chain, and addPurchase registers this fragment for
     * purchase callbacks until onDestroyView removes it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_story_running_details, container, false);
        ButterKnife.bind(this, rootView);

        genreTextView.append(":");
        languageTextView.append(":");
        lengthTextView.append(":");

        trailerDrawable = new PlayStopDrawable(getActivity());
        // Tints the play/stop drawable with SRC_ATOP so it takes the light_secondary color.
        trailerDrawable.setColorFilter(getResources().getColor(R.color.light_secondary), PorterDuff.Mode.SRC_ATOP);

        audioTrailerIcon.setImageDrawable(trailerDrawable);
        audioTrailerButton.setOnClickListener(audioTrailerClickListener);
        cancelDownload.setOnClickListener(cancelClickListener);
        languageSpinner.setOnItemSelectedListener(languageSelectedListener);

        downloadContainer.setVisibility(View.GONE);
        getLoaderManager().initLoader(0, getArguments(), this);
        ((StoryRunningDetailsActivity) getActivity()).addPurchase(this);


        // The order English, German must match the position mapping in onLoadFinished and the
        // label check in languageSelectedListener.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(getString(R.string.english));
        arrayList.add(getString(R.string.german));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(spinnerAdapter);


        return rootView;
    }

    /**
     * The feedback item is hidden unless the story run is purchasable. The menu is rebuilt after
     * loader 0 via supportInvalidateOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_story_running_details, menu);

        if (!purchasable)
            menu.findItem(R.id.menu_story_running_feedback).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both loaders query the story run URI with the id path segment, and loader 1 adds "items".
     * For id 7, the paths end in "/7" and "/7/items".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        Loader loader;
        if (id == 0)
            loader = new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(bundle.getInt("id"))).build(), null, null, null, null);
        else
            loader = new CursorLoader(getActivity(), StoryRunningFacade.CONTENT_URI_STORY_RUN.buildUpon().appendPath(String.valueOf(bundle.getInt("id"))).appendPath("items").build(), null, null, null, null);
        return loader;
    }

    /**
     * Share builds ShareOptions and a StoryRunShare for storyRunKey. It starts SharingService with
     * the share info and then SharingActivity with both objects as extras.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_story_running_details_share:
            {
                int storyRunImage = StoryRunHelper.getImageResourceId(getActivity(), storyRunKey);
                ShareOptions options = new ShareOptions();
                options.thumbnailUrl = getString(R.string.add_a_comment);
                options.hasCaption = true;
                options.backgroundColor = storyRunImage;
                options.captionHidden = false;
                options.setSubtitle("", false);
                options.setImageUrl("", true);
                options.showBackground = false;
                StoryRunShare shareInfo = new StoryRunShare(storyRunKey, false);
                Intent sharingServiceIntent = SharingService.createIntent(getActivity(), shareInfo);
                getActivity().startService(sharingServiceIntent);
                Intent sharingIntent = new Intent(getActivity(), SharingActivity.class);
                sharingIntent.putExtra("sharingInfo", shareInfo);
                sharingIntent.putExtra("sharingOptions", options);

                getActivity().startActivity(sharingIntent);
                break;
            }

            // Sends a mail intent to the feedback address with a subject built from the title and
            // the selected language, for example "Feedback: T (Android, en)". When no app can
            // handle it, nothing happens.
            case R.id.menu_story_running_feedback:
            {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.story_running_feedback_mail)});
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Feedback: %s (Android, %s)", title.getText(), selectedItem.language));

                try
                {
                    startActivity(Intent.createChooser(intent, getString(R.string.story_running_feedback_intent_chooser_title)));
                }
                catch (ActivityNotFoundException e)
                {
                    // no app available to send the mail
                }
                break;
            }
        }
        // Both handled cases still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onLoaderReset(Loader loader)
    {
    }


    /**
     * Registration here is paired with unregistration in onStop. A fragment tagged "resume" that
     * still exists gets this instance as its target, so its results come back to the current
     * fragment.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        getActivity().registerReceiver(songCompletedReceiver, new IntentFilter("com.dradatro.android.music.SONG_COMPLETED"));

        final Fragment f = getFragmentManager().findFragmentByTag("resume");
        if ((f != null))
        {
            f.setTargetFragment(this, 0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getActivity().unregisterReceiver(songCompletedReceiver);
    }

    /**
     * removePurchase runs before ButterKnife.unbind, so the activity stops calling the Purchase2
     * methods before the widget fields are nulled.
     */
    @Override
    public void onDestroyView()
    {
        ((StoryRunningDetailsActivity) getActivity()).removePurchase(this);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Hides the action button behind a spinner while a purchase is verified. updateUi hides the
     * spinner again.
     */
    @Override
    public final void showVerifying()
    {
        actionButton.setVisibility(View.GONE);
        verifyingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A verified purchase started here immediately follows the download path. Access is then
     * recomputed from the purchase keys, and updateUi redraws the buttons.
     */
    @Override
    public final void onVerificationResult(boolean verified)
    {
        if (verified && purchaseStarted)
        {
            StoryRunningDetailsFragment.this.downloadClickListener.onClick(actionButton);
        }

        this.purchasable = StoryRunHelper.isStoryRunAccessible(inAppPurchaseKey, storyRunKey, getActivity());
        updateUi();
    }

    @Override
    public final String getInAppPurchaseKey()
    {
        return inAppPurchaseKey;
    }

    /**
     * Wraps Fragment.isVisible in a Boolean for the Purchase2 contract.
     */
    @Override
    public final Boolean isVisibleToUser()
    {
        return isVisible();
    }

    /**
     * Resets only the trailer icon to stopped. The audioTrailerButton null check skips the reset
     * after unbind. updateUi and startVideoTrailer also call this to reset the icon.
     */
    private void onSongCompleted()
    {
        final Activity a = getActivity();
        if (a != null && !a.isFinishing())
        {
            if (audioTrailerButton != null)
            {
                trailerDrawable.setStopped(true);
            }
        }
    }

    /**
     * Marks the icon as playing and hands the file to the shared StoryPlayer. The song-completed
     * broadcast or a stop click switches the icon back.
     */
    private void playPreview(final String previewLocalFileName)
    {
        StoryPlayer p = StoryPlayer.getInstance(this.getActivity());
        trailerDrawable.setStopped(false);
        p.notifySongChanged(new Song(previewLocalFileName));
    }

    /**
     * Defers the download when no item is selected yet. Otherwise it builds a DownloadFile for the
     * selected item. With a product key and the free-story feature enabled, it first verifies with
     * the server. In all other cases it downloads directly. Either way, the indeterminate download
     * UI is shown at once.
     */
    public final void startDownload()
    {
        if (selectedItem == null)
        {
            pendingDownload = true;
        }
        else
        {
            final Uri remote = Uri.parse(selectedItem.remoteFileName);
            final Uri local = Uri.parse(selectedItem.localFileName);

            final DownloadFile download = new DownloadFile(remote, local, selectedItem.fileName);
            if (inAppPurchaseKey==null)
            {
                // A story run without a product key is recorded as a 0.0 USD purchase named
                // "<package>.<storyRunKey>".
                TrackingReporterProvider.getTrackingReporter2().trackPurchase(this.getActivity(), "USD", 0.0, this.getActivity().getApplicationContext().getPackageName() + "." + selectedItem.storyRunKey, "");
            }

            if (((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isFreeStoryRunningFeatureUnlocked() && inAppPurchaseKey != null)
            {
                final Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));

                // Sends a purchase request with the current time and no purchase data. The
                // download starts only if the server confirms it.
                Webservice.purchaseStoryRun(false, WebserviceHelper.getPurchaseStoryRunRequest(storyRunKey, "", null, 0f, cal.getTime()), new WebserviceCallback()
                {
                    @Override
                    public final void onSuccess(final int resultCode, final Object result)
                    {
                        Logger.debug("StoryRunningDetailsFragment", "verify free story status: " + resultCode);
                        final FragmentActivity activity = StoryRunningDetailsFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            // Verification needs HTTP 200, a PurchaseStoryRunResponse body and
                            // status 0. Any other combination goes to the error branch.
                            final boolean verified = resultCode == 200 && result != null && result instanceof PurchaseStoryRunResponse && ((PurchaseStoryRunResponse) result).getStatus().intValue() == 0;
                            // The callback result is posted to the UI thread before any view is
                            // touched. The activity is checked again inside because it may finish
                            // in the meantime.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    final FragmentActivity activity = StoryRunningDetailsFragment.this.getActivity();
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        if (verified)
                                        {
                                            // A free unlock is recorded as a 0.0 USD purchase
                                            // named "<package>.free_<storyRunKey>".
                                            TrackingReporterProvider.getTrackingReporter2().trackPurchase(activity, "USD", 0.0, activity.getApplicationContext().getPackageName() + ".free_" + StoryRunningDetailsFragment.this.selectedItem.storyRunKey, "");
                                            if (activity instanceof StoryRunningDetailsActivity)
                                            {
                                                ((StoryRunningDetailsActivity) StoryRunningDetailsFragment.this.getActivity()).startDownload(download);
                                            }
                                        }
                                        else
                                        {
                                            // Reverts the progress UI without a toast, because
                                            // showVerificationError reports the failure instead.
                                            StoryRunningDetailsFragment.this.showDownloadError(false);
                                            StoryRunHelper.showVerificationError(activity, resultCode, getFragmentManager());
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onError(final int resultCode, final Exception exception, final String s)
                    {
                        Logger.warn("StoryRunningDetailsFragment", "verify free story run error: " + resultCode, exception);
                        final FragmentActivity activity = StoryRunningDetailsFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing())
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        StoryRunningDetailsFragment.this.showDownloadError(false);
                                        StoryRunHelper.showVerificationError(activity, resultCode, getFragmentManager());
                                    }
                                }
                            });
                        }
                    }
                });
            }
            else if (getActivity() instanceof StoryRunningDetailsActivity)
            {
                ((StoryRunningDetailsActivity) getActivity()).startDownload(download);
            }

            // This runs before the server answers, so a later failure depends on showDownloadError
            // to bring the buttons back.
            actionButton.setVisibility(View.INVISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            downloadProgress.setIndeterminate(true);
        }
    }

    /**
     * A resId of 0 means getIdentifier found no resource. Showing empty text avoids passing 0 to
     * setText(int).
     */
    private static void setTextOrBlank(TextView tv, int resId)
    {
        if (resId == 0)
        {
            tv.setText("");
        }
        else
        {
            tv.setText(resId);
        }
    }

    /**
     * Rebuilds the item map from the cursor, reading from its current position with moveToNext. It
     * then picks the language in this order: the stored preference, the device locale language,
     * "en", and finally whichever item the HashMap yields first. For example, a stored "fr", a
     * device set to "de" and items {en, de} select "de".
     */
    private void loadItems(final Cursor c)
    {
        if (c != null)
        {
            itemsByLanguage.clear();
            while (c.moveToNext())
            {
                final StoryRunItem item = new StoryRunItem(storyRunKey, c, getActivity());
                itemsByLanguage.put(item.language, item);
            }

            if (!itemsByLanguage.isEmpty())
            {
                final String previousSelectedLanguagge = selectedLanguage;
                if (selectedLanguage != null && itemsByLanguage.containsKey(selectedLanguage))
                {
                    selectedItem = itemsByLanguage.get(selectedLanguage);
                }
                else
                {
                    if (itemsByLanguage.containsKey(Locale.getDefault().getLanguage()))
                    {
                        selectedLanguage = Locale.getDefault().getLanguage();
                        selectedItem = itemsByLanguage.get(selectedLanguage);
                    }
                    else if (itemsByLanguage.containsKey("en"))
                    {
                        selectedLanguage = "en";
                        selectedItem = itemsByLanguage.get(selectedLanguage);
                    }
                    else
                    {
                        final Iterator<StoryRunItem> it = itemsByLanguage.values().iterator();
                        selectedItem = it.next();
                        selectedLanguage = selectedItem.language;
                    }
                }
                // The previous value may be null, in which case equals returns false and the new
                // choice is saved.
                if (!selectedLanguage.equals(previousSelectedLanguagge))
                    StoryRunHelper.setSelectedLanguage(getActivity(), storyRunId, selectedLanguage);
                updateUi();

                // consumeAutoStart is checked first, so an auto-start request for this id is
                // consumed on the first load with items. pendingDownload is cleared before
                // startDownload so the retry happens only once.
                if ((getActivity() instanceof StoryRunningDetailsActivity && ((StoryRunningDetailsActivity) getActivity()).consumeAutoStart(storyRunId)) || pendingDownload)
                {
                    pendingDownload = false;
                    startDownload();
                }
            }
        }
    }

    /**
     * Runs only once the view exists and items are loaded, which also guarantees selectedItem is
     * set. If unlocked, it shows download progress while the main file downloads, Start when the
     * file exists, or Download otherwise. If locked, it shows a purchase button with the store
     * price or a generic label, and hides it when the run was bought in a bundle.
     */
    private void updateUi()
    {
        if (rootView != null && itemsByLanguage.size() != 0)
        {
            onSongCompleted();
            if (description != null && selectedItem != null)
            {
                description.setText(infoText + selectedItem.voiceOverArtist);
            }

            verifyingProgress.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);

            AmazonDownload downloadService = ((StoryRunningDetailsActivity) getActivity()).downloadService;

            if (purchasable)
            {
                if (downloadService != null && downloadService.isDownloading(selectedItem.fileName))
                {
                    actionButton.setVisibility(View.INVISIBLE);
                    buttonContainer.setVisibility(View.GONE);
                    downloadContainer.setVisibility(View.VISIBLE);
                }
                else if (selectedItem.localFile.exists())
                {
                    buttonContainer.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.start);
                    actionButton.setOnClickListener(startClickListener);
                }
                else
                {
                    buttonContainer.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.download);
                    actionButton.setOnClickListener(downloadClickListener);
                }
            }
            else
            {
                boolean hasBundlePurchase = StoryRunHelper.isPurchasedViaBundle(inAppPurchaseKey, storyRunKey, getActivity());
                actionButton.setVisibility(hasBundlePurchase ? View.INVISIBLE : View.VISIBLE);
                actionButton.setOnClickListener(purchaseClickListener);
                final String price = PurchaseStore.getInstance(getActivity()).getPrice(inAppPurchaseKey);
                if (price == null)
                {
                    actionButton.setText(R.string.purchase);
                }
                else
                {
                    actionButton.setText(price);
                }
            }

            // Restores the trailer spinner when the preview file is still downloading, for example
            // after a language switch or view recreation.
            if (downloadService != null && downloadService.isDownloading(selectedItem.previewFileName))
            {
                audioTrailerIcon.setVisibility(View.INVISIBLE);
                audioTrailerDownloadProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches from the indeterminate bar that startDownload showed to a determinate bar at the
     * given progress value.
     */
    public final void showDownloadProgress(final int progress)
    {
        actionButton.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.GONE);
        downloadContainer.setVisibility(View.VISIBLE);
        downloadProgress.setIndeterminate(false);
        downloadProgress.setProgress(progress);
    }

    /**
     * Shows the Start button and its listener, and hides the download progress.
     */
    public final void showStartButton()
    {
        downloadContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.start);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(startClickListener);
    }

    /**
     * Brings back the button row without changing its text or listener. The toast is optional, and
     * server verification failures pass false because they show an error dialog.
     */
    public final void showDownloadError(final boolean toast)
    {
        downloadContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        if (toast)
        {
            Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the buttons again, and replaces the label with Download only when the current text
     * contains "-".
     */
    public final void resetDownloadButton()
    {
        downloadContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        if (actionButton.getText().toString().contains("-"))
        {
            actionButton.setText(R.string.download);
        }
    }

    /**
     * Hides the play icon and shows determinate trailer download progress with the given value.
     */
    public final void showTrailerProgress(final int progress)
    {
        audioTrailerIcon.setVisibility(View.INVISIBLE);
        audioTrailerDownloadProgressBar.setVisibility(View.VISIBLE);
        audioTrailerDownloadProgressBar.setIndeterminate(false);
        audioTrailerDownloadProgressBar.setProgress(progress);
    }

    /**
     * The icon reset is posted to the UI thread, but playback starts right away on the calling
     * thread unless the fragment is detached. The preview played is the one for the current
     * selectedItem.
     */
    public final void onPreviewDownloaded()
    {
        final Activity a = getActivity();
        if (a != null && !a.isFinishing())
        {
            a.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    audioTrailerDownloadProgressBar.setVisibility(View.INVISIBLE);
                    audioTrailerIcon.setVisibility(View.VISIBLE);
                }
            });
        }

        if (!isDetached())
        {
            playPreview(selectedItem.previewLocalFileName);
        }
    }

    /**
     * Posts the swap from the trailer progress bar back to the play icon on the UI thread, with no
     * playback.
     */
    public final void resetTrailerIcon()
    {
        final Activity a = getActivity();
        if (a != null && !a.isFinishing())
        {
            a.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    audioTrailerDownloadProgressBar.setVisibility(View.INVISIBLE);
                    audioTrailerIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same icon reset as resetTrailerIcon, plus a download-failed toast.
     */
    public final void onTrailerDownloadFailed()
    {
        final Activity a = getActivity();
        if (a != null && !a.isFinishing())
        {
            a.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    audioTrailerDownloadProgressBar.setVisibility(View.INVISIBLE);
                    audioTrailerIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Matches a file name against the selected item's main file. It returns false when the name is
     * null or no item is selected.
     */
    public final boolean isMainFile(final String filename)
    {
        return filename != null && selectedItem != null && filename.equals(selectedItem.fileName);
    }

    /**
     * Matches a file name against the selected item's trailer file. It returns false when the name
     * is null or no item is selected.
     */
    public final boolean isPreviewFile(final String filename)
    {
        return filename != null && selectedItem != null && filename.equals(selectedItem.previewFileName);
    }

    /**
     * Appends a "title: value" line. A null value is written as the text "null" by StringBuilder.
     */
    public static void appendLine(StringBuilder sb, String title, String value)
    {
        sb.append(title).append(": ").append(value).append("\n");
    }

    /**
     * Becoming visible to the user triggers the video trailer. This can happen before the fragment
     * has an activity, and startVideoTrailer checks for that.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            startVideoTrailer();
        }
    }

    /**
     * Asks the activity to show the item's video trailer only when the id is positive and an item
     * is selected. Otherwise it sets pendingVideoTrailer, which loader 1 retries. Nothing happens
     * without a live StoryRunningDetailsActivity, apart from the icon reset.
     */
    private void startVideoTrailer()
    {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            if (activity instanceof StoryRunningDetailsActivity)
            {
                if (storyRunId > 0 && this.selectedItem != null)
                {
                    ((StoryRunningDetailsActivity) activity).showYouTubeVideo(storyRunId, StoryRunningDetailsFragment.this.selectedItem.videoTrailerId, StoryRunHelper.getImageResourceId(activity, selectedItem.storyRunKey), storyRunKey);
                    pendingVideoTrailer = false;
                }
                else
                {
                    pendingVideoTrailer = true;
                }
            }
            onSongCompleted();
        }
    }

}
