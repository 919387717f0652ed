/*
 * A fragment showing three on/off tiles for voice feedback, auto pause and 180-degree rotation,
 * each read from and written to shared view-model settings. onCreateView binds the views, caches
 * colors and strings, then paints the tiles through updateToggleStates. Each click handler flips
 * one boolean setting and repaints. Tile visibility also depends on the current session's sport
 * type, which an observer watches from onCreate to onDestroy. That span is longer than the views
 * exist, so updateToggleVisibility checks for unbound views first.
 */
package com.dradatro.android.fragments.bolt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dradatro.android.DradatroConfiguration;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.SportTypes;
import com.dradatro.android.common.view.ColoredImageView;
import com.dradatro.android.mountainbike.lite.R;
import com.dradatro.android.util.DradatroUtils;
import com.dradatro.android.viewmodel.DradatroGeneralSettings;
import com.dradatro.android.viewmodel.DradatroViewModel;
import com.dradatro.android.viewmodel.DradatroVoiceFeedbackSettings;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.Collection;

public class SessionQuickTogglesFragment extends Fragment {

	@Bind(R.id.fragment_session_quick_toggles_toggle_1)
	protected ViewGroup voiceFeedbackToggle;
	
	@Bind(R.id.fragment_session_quick_toggles_toggle_2)
	protected ViewGroup autoPauseToggle;

	@Bind(R.id.fragment_session_quick_toggles_toggle_3)
	protected ViewGroup rotationToggle;

	@Bind(R.id.fragment_session_quick_toggles_icon_1)
	protected ColoredImageView voiceFeedbackIcon;

	@Bind(R.id.fragment_session_quick_toggles_icon_2)
	protected ColoredImageView autoPauseIcon;

	@Bind(R.id.fragment_session_quick_toggles_icon_3)
	protected ColoredImageView rotationIcon;

	@Bind(R.id.fragment_session_quick_toggles_title_1)
	protected TextView voiceFeedbackTitle;
	
	@Bind(R.id.fragment_session_quick_toggles_title_2)
	protected TextView autoPauseTitle;

	@Bind(R.id.fragment_session_quick_toggles_title_3)
	protected TextView rotationTitle;
	
	/**
	 * Both settings objects are taken from the view-model singleton when the fragment is
	 * constructed; every toggle reads and writes these objects.
	 */
	private final DradatroGeneralSettings settingsViewModel = DradatroViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
	private final DradatroVoiceFeedbackSettings voiceFeedbackSettings = DradatroViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();

	/**
	 * Filled in onCreateView and read by updateToggleStates, so they must be set before its first
	 * call.
	 */
	private int offColor;
	private int onColor;
	/**
	 * title1Text holds the auto-pause label, title2Text the voice feedback label and title3Text
	 * the rotation label, each upper-cased once.
	 */
	private String title1Text;
	private String title2Text;
	private String title3Text;
	private String onText;
	private String offText;

	/**
	 * Creates new instance of this fragment
	 */
	public static SessionQuickTogglesFragment newInstance() {
		return new SessionQuickTogglesFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_session_quick_toggles, container, false);
        // Binding must come before anything below touches a view field, since the fields stay null
        // until bound.
        ButterKnife.bind(this, view);
        offColor = getResources().getColor(R.color.text_color_secondary);
        onColor = getResources().getColor(R.color.primary);
		offText = getString(R.string.off);
		onText = getString(R.string.on);
		title1Text = getString(R.string.feature_auto_pause).toUpperCase();
		title2Text = getString(R.string.feature_voice_feedback).toUpperCase();
		title3Text = getString(R.string.rotate_180).toUpperCase();

		// On tablets the rotation tile is hidden; updateToggleVisibility never changes it, so it
		// stays gone.
		if (DradatroUtils.isTablet(getActivity())) {
			rotationToggle.setVisibility(View.GONE);
		}
		
		// Paints the tiles from the settings current at creation; the tiles hold no state of their
		// own.
		updateToggleStates();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clears the view fields, which is why later observer callbacks must null-check them.
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@OnClick(R.id.fragment_session_quick_toggles_toggle_1)
	protected void onToggle2Clicked() {
		// Flips the stored value and then repaints every tile, not just this one; e.g. enabled
		// true becomes false, and the voice tile switches to offColor and the off text.
		voiceFeedbackSettings.enabled.set(!voiceFeedbackSettings.enabled.get());
		updateToggleStates();
	}

	@OnClick(R.id.fragment_session_quick_toggles_toggle_2)
	protected void onToggle3Clicked() {
		settingsViewModel.autoPause.set(!settingsViewModel.autoPause.get());
		updateToggleStates();
	}

	@OnClick(R.id.fragment_session_quick_toggles_toggle_3)
	protected void onToggle1Clicked() {
		settingsViewModel.sessionRotate180.set(!settingsViewModel.sessionRotate180.get());
		updateToggleStates();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribed for the whole fragment lifetime, not only while views exist; onDestroy makes
		// the matching unsubscribe with the same observer instance.
		DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.subscribe(sportTypeObserver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.unsubscribe(sportTypeObserver);
	}
	
	/**
	 * Updates the state of the toggles based on the current settings
	 */
	private void updateToggleStates() {
		// All three values are read fresh on each call, so a change made elsewhere shows up at the
		// next repaint.
		boolean autoPauseEnabled = settingsViewModel.autoPause.get();
		boolean voiceFeedbackEnabled = voiceFeedbackSettings.enabled.get();
		boolean rotateEnabled = settingsViewModel.sessionRotate180.get();

		// Icons are set again on each call and then tinted. An enabled setting uses onColor and a
		// disabled one offColor, for both its icon and its title.
		autoPauseIcon.setImageResource(R.drawable.ic_auto_pause);
		voiceFeedbackIcon.setImageResource(R.drawable.ic_voice_feedback);
		rotationIcon.setImageResource(R.drawable.ic_portrait_mode);
		
		autoPauseIcon.setColor(autoPauseEnabled ? onColor : offColor);
		voiceFeedbackIcon.setColor(voiceFeedbackEnabled ? onColor : offColor);
		rotationIcon.setColor(rotateEnabled ? onColor : offColor);
		autoPauseTitle.setTextColor(autoPauseEnabled ? onColor : offColor);
		voiceFeedbackTitle.setTextColor(voiceFeedbackEnabled ? onColor : offColor);
		rotationTitle.setTextColor(rotateEnabled ? onColor : offColor);

		// Each title has two lines: the label, then the state. E.g. with auto pause enabled, it is
		// the upper-cased auto-pause label, a newline, then the on string.
		autoPauseTitle.setText(new StringBuilder().append(title1Text).append("\n").append(autoPauseEnabled ? onText : offText).toString());
		voiceFeedbackTitle.setText(new StringBuilder().append(title2Text).append("\n").append(voiceFeedbackEnabled ? onText : offText).toString());
		rotationTitle.setText(new StringBuilder().append(title3Text).append("\n").append(rotateEnabled ? onText : offText).toString());
		
		// Visibility is recomputed last, so every repaint also reflects the current sport type.
		updateToggleVisibility();
	}

	/**
	 * Hands sport-type changes to the UI thread. It gives up when the fragment has no activity or
	 * the activity is finishing. It checks isFinishing again when the runnable runs, because the
	 * activity may begin finishing in between.
	 */
	private final Observer sportTypeObserver = new Observer() {
		
		@Override
		public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
			final FragmentActivity activity = getActivity();
			if (activity == null || activity.isFinishing()) return;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (activity == null || activity.isFinishing()) return;
					updateToggleVisibility();
				}
			});
		}
	};
	
	protected void updateToggleVisibility() {
		// The field is null after onDestroyView, yet the observer can still call this until
		// onDestroy, so each tile is skipped when unbound.
		if (autoPauseToggle != null) {
			boolean autoPauseIsAllowed = DradatroUtils.isAutoPauseAllowed(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
						
			// The auto-pause tile shows only when the sport type allows auto pause and the
			// configuration has the feature unlocked; either one false hides it. The cast requires
			// the project configuration to be a DradatroConfiguration.
			if (autoPauseIsAllowed && ((DradatroConfiguration)ApplicationStatus.getInstance().getProjectConfiguration()).isAutoPauseFeatureUnlocked()) {
				autoPauseToggle.setVisibility(View.VISIBLE);
			} else {
				autoPauseToggle.setVisibility(View.GONE);
			}
		}
		if (voiceFeedbackToggle != null) {
			// Secondary sport types hide the voice feedback tile; any other type shows it.
			boolean isSecondaryType = SportTypes.isSecondaryType(DradatroViewModel.getInstance().getCurrentSessionViewModel().sportType.get());
			voiceFeedbackToggle.setVisibility(isSecondaryType ? View.GONE: View.VISIBLE);
		}
	}
}
