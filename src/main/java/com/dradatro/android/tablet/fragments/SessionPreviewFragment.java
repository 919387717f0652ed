/*
 * Shows a snapshot of the selected session's route and its main values in the tablet history, and
 * tells its host when to expand. The selection arrives as a sticky MonthSelectedEvent and the
 * values as sticky SessionSummary and SessionData events; the route is drawn on the map fragment
 * the host supplies and its snapshot is put into the image. A tap reports onContentPending, then
 * onPreviewShown once the selected session's summary is present, at once or when it arrives.
 * showContent redraws everything from the fields and does nothing while no view exists.
 */
package com.dradatro.android.tablet.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.data.SessionGpsData;
import com.dradatro.android.data.bolt.SessionData;
import com.dradatro.android.data.bolt.SessionSummary;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.tablet.events.MonthSelectedEvent;
import com.dradatro.android.util.WorkoutResourceMapper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Preview of the selected session in the tablet history: a snapshot of its route, drawn by the
 * off-screen map, and its main values. A tap expands it next to the session detail; share and
 * earth view are offered while it is expanded.
 */
public class SessionPreviewFragment extends Fragment {

    /**
     * The host of the preview, the tablet history.
     */
    public interface PreviewListener {

        void onEarthViewRequested();

        void onShareRequested();

        /**
         * The preview's content is ready after a tap: expand it.
         */
        void onPreviewShown();

        /**
         * The expanded preview is closed.
         */
        void onPreviewHidden();

        /**
         * The preview was tapped; its content follows.
         */
        void onContentPending();

    }

    /**
     * Stays null when the parent fragment is not a PreviewListener, so every call on it is
     * guarded.
     */
    private PreviewListener listener;

    /**
     * Set by the host; drawRoute needs it and its view, and skips drawing without them.
     */
    private TabletBoltMapFragment mapFragment;

    /**
     * Bound to the looper of the thread that creates the fragment; onDestroyView drops whatever is
     * still queued on it.
     */
    private final Handler handler = new Handler();

    /**
     * -1 means nothing is selected; a tap is then ignored.
     */
    private int sessionId = -1;

    /**
     * May belong to a session other than sessionId, because any posted summary is kept;
     * comparisons with sessionId decide whether it counts for a tap.
     */
    private SessionSummary summary;

    private SessionData sessionData;

    /**
     * Cleared whenever new session data arrives, so a route captured from older data is not shown
     * with newer values.
     */
    private Bitmap snapshot;

    /**
     * Set by onExpanded and cleared by onCollapsed or reset; showContent uses it alone to decide
     * whether the actions row is visible.
     */
    private boolean expanded;

    /**
     * Tapped before the summary of the selected session arrived.
     */
    private boolean showPending;

    /**
     * Kept so that onCreateView can apply a width that was set before the view existed.
     */
    private int expandedWidth;

    private ImageView mapImage;

    private ImageView sportTypeIcon;

    private TextView dateText;

    private TextView distanceText;

    private TextView durationText;

    private TextView speedText;

    private TextView elevationText;

    private View actions;

    private View earthViewButton;

    public static SessionPreviewFragment newInstance() {
        return new SessionPreviewFragment();
    }

    public void setMapFragment(final TabletBoltMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    /**
     * @param previewWidth the width of the preview
     * @param expandedWidth the width of the expanded preview, which is also the map's width
     */
    public void setWidths(final int previewWidth, final int expandedWidth) {
        this.expandedWidth = expandedWidth;
        // With no view yet, or a width of 0, the layout is left as it is; onCreateView repeats the
        // call once the image exists.
        if (mapImage != null && expandedWidth > 0) {
            // the snapshot keeps its size; the narrow preview shows its middle
            final ViewGroup.LayoutParams params = mapImage.getLayoutParams();
            params.width = expandedWidth;
            mapImage.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the parent fragment is checked; if the fragment is hosted directly by an activity,
        // listener stays null.
        if (getParentFragment() instanceof PreviewListener) {
            listener = (PreviewListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tablet_session_preview, container, false);
        mapImage = (ImageView) view.findViewById(R.id.fragment_tablet_session_preview_map);
        sportTypeIcon = (ImageView) view.findViewById(R.id.fragment_tablet_session_preview_sport_type);
        dateText = (TextView) view.findViewById(R.id.fragment_tablet_session_preview_date);
        distanceText = (TextView) view.findViewById(R.id.fragment_tablet_session_preview_distance);
        durationText = (TextView) view.findViewById(R.id.fragment_tablet_session_preview_duration);
        speedText = (TextView) view.findViewById(R.id.fragment_tablet_session_preview_speed);
        elevationText = (TextView) view.findViewById(R.id.fragment_tablet_session_preview_elevation);
        actions = view.findViewById(R.id.fragment_tablet_session_preview_actions);
        earthViewButton = view.findViewById(R.id.fragment_tablet_session_preview_earthview);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPreviewClicked();
            }
        });
        view.findViewById(R.id.fragment_tablet_session_preview_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onShareRequested();
                }
            }
        });
        earthViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onEarthViewRequested();
                }
            }
        });
        // Applies the width and the state received while there was no view.
        setWidths(0, expandedWidth);
        showContent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // the detail pane posts the selected session's summary and data sticky
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Removes drawRoute steps still waiting on the fragment's handler; a step already posted
        // to the map view, or a pending snapshot, still runs, and showContent then returns early
        // because dateText is null.
        handler.removeCallbacksAndMessages(null);
        mapImage = null;
        sportTypeIcon = null;
        dateText = null;
        distanceText = null;
        durationText = null;
        speedText = null;
        elevationText = null;
        actions = null;
        earthViewButton = null;
        super.onDestroyView();
    }

    public void onEventMainThread(final MonthSelectedEvent event) {
        // Repeats of the same selection, such as the sticky event redelivered on each onStart,
        // change nothing.
        if (event.sessionId != sessionId) {
            sessionId = event.sessionId;
            showPending = false;
            // A summary that already belongs to the new session, having arrived before this event,
            // is kept together with its data and snapshot.
            if (summary != null && summary.getSessionId() != sessionId) {
                summary = null;
                sessionData = null;
                snapshot = null;
            }
            // after a reset the detail keeps the session it shows and posts nothing new
            final SessionSummary stickySummary = EventBus.getDefault().getStickyEvent(SessionSummary.class);
            // Only a stored summary of the same session is taken, and stored data only together
            // with it; onEventMainThread then starts drawing the data's route.
            if (summary == null && stickySummary != null && stickySummary.getSessionId() == sessionId) {
                summary = stickySummary;
                final SessionData stickyData = EventBus.getDefault().getStickyEvent(SessionData.class);
                if (stickyData != null && stickyData.summary != null && stickyData.summary.getSessionId() == sessionId) {
                    onEventMainThread(stickyData);
                }
            }
            showContent();
        }
    }

    public void onEventMainThread(final SessionSummary summary) {
        this.summary = summary;
        showContent();
        // Completes a tap made before the summary arrived, and only for the selected session; a
        // summary of another session is still shown but does not expand the preview.
        if (showPending && summary.getSessionId() == sessionId) {
            showPending = false;
            if (listener != null) {
                listener.onPreviewShown();
            }
        }
    }

    public void onEventMainThread(final SessionData sessionData) {
        this.sessionData = sessionData;
        // The old snapshot belongs to other data and is dropped until the new route is captured.
        this.snapshot = null;
        showContent();
        // Without route points there is nothing to capture, so the image stays empty.
        if (sessionData.gpsTrace != null && !sessionData.gpsTrace.isEmpty()) {
            drawRoute(sessionData);
        }
    }

    /**
     * The route is drawn by the map pane and then captured. The map becomes ready on the map
     * view's message queue, so the drawing is queued behind it there.
     */
    private void drawRoute(final SessionData data) {
        // The first step runs on the fragment's handler, where onDestroyView can still cancel it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapFragment == null || mapFragment.getView() == null) {
                    return;
                }
                mapFragment.getView().findViewById(R.id.fragment_tablet_bolt_map_map).post(new Runnable() {
                    @Override
                    public void run() {
                        // sessionData is compared by identity: if newer data arrived in the
                        // meantime, this request is dropped and the newer one draws instead.
                        if (mapFragment == null || !mapFragment.isAdded() || sessionData != data) {
                            return;
                        }
                        final List<SessionGpsData> trace = data.gpsTrace;
                        mapFragment.setRoutePoints(trace);
                        mapFragment.fitRouteToBounds(false);
                        mapFragment.takeSnapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(final Bitmap bitmap) {
                                // The capture completes later; the same identity check keeps a
                                // snapshot of replaced data out of the image.
                                if (sessionData == data) {
                                    snapshot = bitmap;
                                    showContent();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void onPreviewClicked() {
        // Taps while expanded or with nothing selected do nothing.
        if (expanded || sessionId == -1) {
            return;
        }
        // The host learns of the tap first; onPreviewShown follows at once if the selected
        // session's summary is here, otherwise showPending defers it to the summary handler.
        if (listener != null) {
            listener.onContentPending();
        }
        if (summary != null && summary.getSessionId() == sessionId) {
            if (listener != null) {
                listener.onPreviewShown();
            }
        } else {
            showPending = true;
        }
    }

    private void showContent() {
        // All view fields are set in onCreateView and cleared together in onDestroyView, so
        // dateText stands for all of them.
        if (dateText == null) {
            return;
        }
        // A null snapshot clears the image.
        mapImage.setImageBitmap(snapshot);
        // Without a summary every value is blanked rather than left over from an earlier session.
        if (summary == null) {
            sportTypeIcon.setImageDrawable(null);
            dateText.setText("");
            distanceText.setText("");
            durationText.setText("");
            speedText.setText("");
            elevationText.setText("");
        } else {
            sportTypeIcon.setImageResource(WorkoutResourceMapper.getIconResource(summary.getSportType(), getActivity()));
            dateText.setText(WorkoutResourceMapper.formatActionBarDate(getActivity(), summary.getStartTime()));
            distanceText.setText(WorkoutResourceMapper.formatDistance(summary.getDistance(), getActivity()));
            durationText.setText(WorkoutResourceMapper.formatDuration(summary.getDuration()));
            speedText.setText(WorkoutResourceMapper.formatSpeedWithUnit(summary.getAvgSpeed(), getActivity()));
            elevationText.setText(WorkoutResourceMapper.formatElevationWithUnit(summary.getElevationGain(), getActivity()));
        }
        actions.setVisibility(expanded ? View.VISIBLE : View.GONE);
        final boolean hasTrace = sessionData != null && sessionData.gpsTrace != null && !sessionData.gpsTrace.isEmpty();
        // Earth view is offered only when the data has route points and the project configuration
        // unlocks the feature.
        earthViewButton.setVisibility(hasTrace && ((DradatroConfiguration) ApplicationStatus.getInstance()
            .getProjectConfiguration()).isEarthViewFeatureUnlocked() ? View.VISIBLE : View.GONE);
    }

    /**
     * The expand animation has started or ended: the actions are shown.
     */
    public void onExpanded() {
        expanded = true;
        showContent();
    }

    /**
     * The preview is about to collapse: the actions go first.
     */
    public void prepareCollapse() {
        // Only the view is hidden; expanded stays true until onCollapsed, so a showContent call
        // before then shows the actions again.
        if (actions != null) {
            actions.setVisibility(View.GONE);
        }
    }

    public void onCollapsed() {
        expanded = false;
        showContent();
    }

    /**
     * Back to no selection; the history selects the newest session again.
     */
    public void reset() {
        // Clears every field, including a pending tap; with sessionId at -1, the next
        // MonthSelectedEvent for any session counts as a change.
        sessionId = -1;
        summary = null;
        sessionData = null;
        snapshot = null;
        expanded = false;
        showPending = false;
        showContent();
    }

    /**
     * Closes the expanded preview.
     */
    public void dismiss() {
        // Only notifies the host, which carries out the closing; the fragment's own state is not
        // changed here.
        if (listener != null) {
            listener.onPreviewHidden();
        }
    }

}
