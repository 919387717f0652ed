/*
 * Shows the playback controls for a story run: a blurred cover image, a seek bar, elapsed-time
 * text and prev/next buttons that move the shared StoryPlayer by 15 seconds per tap, or again and
 * again while a button is held. State is read from the CurrentSessionViewModel singleton and
 * refreshed by sticky EventBus events received between onStart and onStop. A Running
 * SessionStatusChangedEvent unlocks the controls, and each DashboardDataChangedEvent updates the
 * time, the progress and the StoryRunState that decides which buttons are enabled. User seeks
 * reach StoryPlayer only while the session is not paused, and reaching 100 percent marks the run
 * completed, shows a tick and notifies a BoltSessionFragment parent.
 */
package com.dradatro.android.fragments.bolt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.common.ui.helpers.BlurHelper;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.events.bolt.DashboardDataChangedEvent;
import com.dradatro.android.events.bolt.SessionStatusChangedEvent;
import com.dradatro.android.music.StoryPlayer;
import com.dradatro.android.music.player.Song;
import com.dradatro.android.layout.StoryRunProgressView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.StoryRunHelper;
import com.dradatro.android.viewmodel.CurrentSessionViewModel;
import com.dradatro.android.viewmodel.DradatroViewModel;

import de.greenrobot.event.EventBus;

public class StoryRunningControlFragment extends Fragment {

    /**
     * Fifteen seconds in milliseconds (15000). It is the size of each seek step and also the
     * margin from either end inside which rewinding or forwarding is disabled.
     */
    private static final int STORY_RUNNING_SEEK_JUMP = 1000 * 15;
    protected boolean isNextClicked;
    protected boolean isPrevClicked;

    @Bind(R.id.fragment_story_running_control_background)
    protected ImageView background;

    @Bind(R.id.fragment_story_running_control_progress)
    protected StoryRunProgressView progress;

    @Bind(R.id.fragment_story_running_control_current_position)
    protected TextView currentPosition;

    @Bind(R.id.fragment_story_running_control_prev)
    protected ColoredImageView prev;

    @Bind(R.id.fragment_story_running_control_next)
    protected ColoredImageView next;

    @Bind(R.id.fragment_story_running_control_title)
    protected TextView title;

    @Bind(R.id.fragment_story_running_control_tick)
    protected ColoredImageView runCompleted;

    /**
     * NOT_STARTED lasts until a Running status event arrives, so the buttons are not updated
     * before the session runs.
     */
    private enum StoryRunState {
        NOT_STARTED,
        STARTED,
        PLAYING,
        NOT_REWINDABLE,
        NOT_FORWARDABLE
    }

    private PressedSeekListener forwardSeek;
    private PressedSeekListener rewindSeek;

    private CurrentSessionViewModel sessionModel;
    private StoryRunState currentState = StoryRunState.NOT_STARTED;
    /**
     * Holds the state from the previous update, so the buttons are repainted only when the state
     * actually changes.
     */
    private StoryRunState lastState;
    /**
     * Set once progress reaches 100, and cleared again by a backward seek or a seek-bar drag.
     */
    private boolean storyRunCompleted;

    public static StoryRunningControlFragment newInstance() {
        return new StoryRunningControlFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // registerSticky delivers the latest sticky events at once, so a fragment started
        // mid-session picks up the current status without waiting.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Sends action code 15 to the player control service when the fragment attaches;
        // getActivity() is non-null here because the activity is already attached.
        sendMusicPlayerAction(15);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends action code 16 each time the fragment resumes.
        sendMusicPlayerAction(16);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_story_running_control, container, false);
        ButterKnife.bind(this, view);

        // onCreateView runs before onStart, so the model is set before sticky events are delivered
        // to handlers that read it.
        sessionModel = DradatroViewModel.getInstance().getCurrentSessionViewModel();

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from dashboard updates also reach this callback
                // with fromUser false, and they are ignored so they do not feed back into a seek.
                if (fromUser) storyRunSeek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        title.setText(sessionModel.storyRunName.get());

        // The cover is decoded on the calling thread; only the blur runs in the background task,
        // which recycles this bitmap after blurring.
        final Bitmap storyRunImage = BitmapFactory.decodeResource(getResources(), StoryRunHelper.getImageResourceId(getActivity(), sessionModel.storyRunKey.get()));
        new BlurBitmapAsyncTask(storyRunImage, background).execute();

        // All controls start grey and disabled; a Running status enables the seek bar and
        // setPrevNextControls enables the buttons.
        progress.setEnabled(false);
        next.setColor(getResources().getColor(R.color.text_color_secondary));
        prev.setColor(getResources().getColor(R.color.text_color_secondary));

        next.setEnabled(false);
        prev.setEnabled(false);
        // Kept in fields so onDestroyView can cancel any repeat seeks that are still pending.
        forwardSeek = new PressedSeekListener(true);
        rewindSeek = new PressedSeekListener(false);
        next.setOnTouchListener(forwardSeek);
        prev.setOnTouchListener(rewindSeek);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending repeat callbacks are removed before unbinding, so no seek fires after the views
        // are gone.
        forwardSeek.stopSeek();
        rewindSeek.stopSeek();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.fragment_story_running_control_prev)
    public void onPrevClick() {
        seekStoryRun(-STORY_RUNNING_SEEK_JUMP);
    }

    @OnClick(R.id.fragment_story_running_control_next)
    public void onNextClick() {
        seekStoryRun(+STORY_RUNNING_SEEK_JUMP);
    }

    /**
     * Only Running is handled; any other status leaves the state and controls unchanged.
     */
    public void onEventMainThread(SessionStatusChangedEvent event) {
        switch (event.getStatus()) {
            case Running:
                currentState = StoryRunState.STARTED;
                progress.setEnabled(true);
                break;
        }
    }

    public void onEventMainThread(DashboardDataChangedEvent event) {
        // A queued or sticky event can arrive while the fragment is detached, and the view and
        // resource calls below need it attached.
        if (isAdded() && getActivity() != null) {
            // Playback progress is in milliseconds, so 75000 becomes 75 seconds and is shown as
            // 01:15.
            currentPosition.setText(DateUtils.formatElapsedTime(sessionModel.storyRunPlaybackProgress.get() / 1000));
            progress.setProgress(sessionModel.storyRunProgress.get());

            if (currentState != StoryRunState.NOT_STARTED) {
                updateStoryRunState();
            }

            // storyRunProgress is a percentage; while it stays at 100, every dashboard update
            // calls setStoryRunCompleted(true) and the parent update again.
            if (sessionModel.storyRunProgress.get() == 100) {
                setStoryRunCompleted(true);
            }
        }
    }

    /**
     * With a duration of 600000 ms, positions below 15000 give NOT_REWINDABLE, positions above
     * 585000 give NOT_FORWARDABLE, and anything between gives PLAYING. For runs shorter than 30
     * seconds the rewind test is checked first and wins.
     */
    private void updateStoryRunState() {
        lastState = currentState;

        if (sessionModel.storyRunPlaybackProgress.get() < STORY_RUNNING_SEEK_JUMP) {
            currentState = StoryRunState.NOT_REWINDABLE;
        } else if (sessionModel.storyRunPlaybackProgress.get() > sessionModel.storyRunDuration.get() - STORY_RUNNING_SEEK_JUMP) {
            currentState = StoryRunState.NOT_FORWARDABLE;
        } else {
            currentState = StoryRunState.PLAYING;
        }

        if (currentState != lastState) {
            setPrevNextControls();
        }
    }

    /**
     * setPackage makes the service intent explicit, which startService requires from API 21 on;
     * the caller must be attached because getActivity() is used.
     */
    private void sendMusicPlayerAction(int action) {
        Intent i = new Intent("com.dradatro.musicplayer.control");
        i.setPackage("com.dradatro.android.music");
        i.putExtra("action", action);

        getActivity().startService(i);
    }

    /**
     * The amount is in milliseconds and positive means forward; nothing happens while the session
     * is paused.
     */
    private void seekStoryRun(int amount) {
        if (!sessionModel.isSessionPaused()) {
            // Only rewinding from a completed run hides the tick; a forward seek keeps the
            // completed state.
            if (amount < 0 && storyRunCompleted) {
                setStoryRunCompleted(false);
            }

            StoryPlayer storyPlayer = StoryPlayer.getInstance(getActivity());
            storyPlayer.seekBy(amount);

            // Resumes a stopped player, so seeking after playback has ended starts it again.
            if (!storyPlayer.isPlaying()) {
                storyPlayer.resume();
            }
        }
    }

    private void storyRunSeek(int progress) {
        // A storyRunId of 0 is treated as no run loaded, and the drag is ignored.
        if (sessionModel.storyRunId.get() != 0 && !sessionModel.isSessionPaused()) {
            if (storyRunCompleted) {
                setStoryRunCompleted(false);
            }

            StoryPlayer storyPlayer = StoryPlayer.getInstance(getActivity());
            // When the player is idle, the run's audio file is loaded first so the percentage seek
            // applies to this story.
            if (!storyPlayer.isPlaying()) {
                storyPlayer.notifySongChanged(new Song(sessionModel.storyRunAudioFile.get()));
            }

            // The seek bar value is a percentage from 0 to 100.
            storyPlayer.seekToPercent(progress);
        }
    }

    public PressedSeekListener getForwardSeek() {
        return forwardSeek;
    }

    public PressedSeekListener getRewindSeek() {
        return rewindSeek;
    }

    /**
     * Notifying the parent happens only on completion, while the tick and time visibility are
     * switched in both directions.
     */
    private void setStoryRunCompleted(boolean completed) {
        storyRunCompleted = completed;
        if (completed) {
            // let the parent fragment know that the run has been completed
            final Fragment parentFragment = getParentFragment();
            // Only a BoltSessionFragment parent is notified; any other host gets nothing.
            if (parentFragment instanceof BoltSessionFragment) {
                ((BoltSessionFragment) parentFragment).updatePager();
            }
        }
        runCompleted.setVisibility(completed ? View.VISIBLE : View.GONE);
        currentPosition.setVisibility(completed ? View.GONE : View.VISIBLE);

        if (completed) {
            progress.setProgress(100);

            // getResources() throws when the fragment is detached, so the finished drawable is
            // applied only while attached.
            if (isAdded()) {
                progress.setProgressDrawable(getResources().getDrawable(R.drawable.storyrun_progressbar_finished));
            }
        }
    }

    private void setPrevNextControls() {
        // STARTED and NOT_STARTED have no case, so the buttons keep their current look and enabled
        // state.
        switch (currentState) {
            case PLAYING:
                next.setColor(getResources().getColor(R.color.text_color_primary_enabled));
                prev.setColor(getResources().getColor(R.color.text_color_primary_enabled));
                next.setEnabled(true);
                prev.setEnabled(true);
                break;
            case NOT_REWINDABLE:
                prev.setColor(getResources().getColor(R.color.text_color_secondary));
                next.setColor(getResources().getColor(R.color.text_color_primary_enabled));
                prev.setEnabled(false);
                next.setEnabled(true);
                break;
            case NOT_FORWARDABLE:
                next.setColor(getResources().getColor(R.color.text_color_secondary));
                prev.setColor(getResources().getColor(R.color.text_color_primary_enabled));
                next.setEnabled(false);
                prev.setEnabled(true);
                break;
        }
    }

    /**
     * Returns false from onTouch so the view still handles the click, giving one jump per tap.
     * Holding the button past 300 ms adds a jump every 300 ms; for example, a one-second hold
     * gives jumps at 300, 600 and 900 ms, plus the click on release.
     */
    public class PressedSeekListener implements View.OnTouchListener {

        private static final int JUMP_DELAY = 300;
        private Handler pressedHandler;
        private boolean forward;

        Runnable seekRunnable = new Runnable() {

            @Override
            public void run() {
                // Reschedules itself before seeking, so it keeps repeating until stopSeek removes
                // it.
                pressedHandler.postDelayed(this, JUMP_DELAY);
                seekStoryRun((forward ? 1 : -1) * STORY_RUNNING_SEEK_JUMP);

            }
        };

        public PressedSeekListener(boolean forward) {
            this.forward = forward;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startSeek();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopSeek();
            }
            return false;
        }

        public void startSeek() {
            // The null check keeps a second DOWN from starting a second repeat chain.
            if (pressedHandler == null) {
                pressedHandler = new Handler();
                pressedHandler.postDelayed(seekRunnable, JUMP_DELAY);
            }
        }

        public void stopSeek() {
            if (pressedHandler != null) {
                pressedHandler.removeCallbacks(seekRunnable);
                // Clearing the handler lets the next startSeek begin a fresh chain.
                pressedHandler = null;
            }
        }

    }

    /**
     * Blurs the cover image off the main thread and fades it into the background view when done.
     */
    private class BlurBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap bitmap;
        private final ImageView imageView;
        private BlurHelper blur;

        public BlurBitmapAsyncTask(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getActivity();
            blur = new BlurHelper();
        }


        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap blurredBitmap = null;

            // blur is set in onPreExecute, but the blur itself is the static call with radius 10;
            // the source bitmap is recycled afterwards and cannot be drawn again.
            if (bitmap != null && blur != null) {
                blurredBitmap = BlurHelper.blur(bitmap, 10);
                bitmap.recycle();
            }

            return blurredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // The result is null when no source bitmap was decoded, and then the background stays
            // as it is.
            if (bitmap != null) {
                setImageBitmapWithFade(imageView, bitmap);
            }
        }

        private void setImageBitmapWithFade(ImageView imageView, Bitmap bitmap) {
            Resources resources = imageView.getResources();
            Drawable destinationDrawable = new BitmapDrawable(resources, bitmap);
            setImageDrawableWithFade(imageView, destinationDrawable);
        }

        /**
         * Cross-fades from the current drawable over 250 ms, or sets the new image directly when
         * the view is empty.
         */
        private void setImageDrawableWithFade(ImageView imageView, Drawable newImage) {
            Drawable currentDrawable = imageView.getDrawable();

            if (currentDrawable != null) {

                Drawable[] layers = new Drawable[2];
                layers[0] = currentDrawable;
                layers[1] = newImage;
                TransitionDrawable newTransition = new TransitionDrawable(layers);
                // Cross-fade makes the old layer fade out while the new one fades in, instead of
                // drawing the new one on top.
                newTransition.setCrossFadeEnabled(true);

                imageView.setImageDrawable(newTransition);
                newTransition.startTransition(250);
            } else {
                imageView.setImageDrawable(newImage);
            }

        }

    }
}
