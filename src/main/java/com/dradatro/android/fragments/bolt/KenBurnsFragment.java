package com.dradatro.android.fragments.bolt;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dradatro.android.common.ui.AnimationInterpolators;
import com.dradatro.android.common.util.log.Logger;
import com.dradatro.android.mountainbike.lite.R;

import java.util.ArrayList;

public class KenBurnsFragment extends Fragment
{
	/**
	 * argument key to set {@link #imageUrls} from the fragment arguments
	 */
	public static final String ARG_IMAGE_URLS = "imageUrls";
	// saved instance state key for currentIndex
	private static final String KEY_CURRENT_INDEX = "currentIndex";
	// zoom functionality: zoom duration per triggered image
	private static final long ZOOM_DURATION = 6000;
	// zoom functionality: duration for fade per triggered image
	private static final long FADE_DURATION = 1000;
	// next image will always be triggered after CROSSFADE_DELAY
	private static final long CROSSFADE_DELAY = 5000;
	// the views showing the images
	private ImageView image1, image2;
	// view in which images are shown fullscreen (use as base view for reveal)
	private View imageContainer;
	// list of currently shown image URLs (null if not set)
	private ArrayList<String> imageUrls;
	// current index of image which should be shown
	private int currentIndex = 0;
	// x position for circular reveal animation
	private int revealX;
	// y position for circular reveal animation
	private int revealY;
	// handler that posts timerRunnable
	private Handler timerHandler = new Handler();
	// timer to trigger crossfade between the two image views
	private Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The chain stops once the activity is gone or finishing, so no further crossfades are
			// posted.
			if (getActivity() != null && !getActivity().isFinishing())
			{
				crossfadeImages();

				// This reschedules itself every CROSSFADE_DELAY (5000 ms). Each crossfade zooms
				// for ZOOM_DURATION (6000 ms), so when the next one starts at 5000 ms the outgoing
				// image keeps zooming for 1000 ms. That matches its FADE_DURATION fade-out.
				timerHandler.postDelayed(this, CROSSFADE_DELAY);
			}
		}
	};
	private Drawable background;

	public static KenBurnsFragment newInstance()
	{
		return new KenBurnsFragment();
	}

	public static KenBurnsFragment newInstance(ArrayList<String> imageUrls)
	{
		KenBurnsFragment fragment = new KenBurnsFragment();

		Bundle args = new Bundle();
		args.putStringArrayList(ARG_IMAGE_URLS, imageUrls);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARG_IMAGE_URLS))
		{
			imageUrls = getArguments().getStringArrayList(ARG_IMAGE_URLS);
		}

		loadImages();
	}

	public void setImageUrls(final ArrayList<String> imageUrls)
	{
		setImageUrls(imageUrls, false, -1, -1);
	}

	/**
	 * sets the currently shown image urls
	 *
	 * @param imageUrls list of URLs which should be shown
	 */
	public void setImageUrls(final ArrayList<String> imageUrls, boolean animate, int revealX, int revealY)
	{
		// List equality compares elements, so passing the same URLs again keeps the current
		// playback. start touches image1 and image2, so this must run only after onCreateView.
		if (this.imageUrls == null || !this.imageUrls.equals(imageUrls))
		{
			this.imageUrls = imageUrls;
			this.revealX = revealX;
			this.revealY = revealY;
			loadImages();
			start(animate);
		}
	}

	/**
	 * load images of imageUrls into memory
	 */
	private void loadImages()
	{
		if (imageUrls != null)
		{
			for (String imageUrl : imageUrls)
			{
				// Preloading at original size lets later loads into the views come from Glide's
				// cache.
				Glide.with(this).load(imageUrl).preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			}
		}
	}

	public void stopPlayback()
	{
		timerHandler.removeCallbacks(timerRunnable);
	}

	/**
	 * method to create the view
	 *
	 * @param inflater           to inflate the view with
	 * @param container          the container in which this fragment should be shown
	 * @param savedInstanceState a bundle containing the saved fragment state (only the currentIndex information is needed)
	 * @return the created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_ken_burns, container, false);
		imageContainer = view.findViewById(R.id.fragment_ken_burns_image_container);
		image1 = (ImageView) view.findViewById(R.id.fragment_ken_burns_image_1);
		image2 = (ImageView) view.findViewById(R.id.fragment_ken_burns_image_2);
		imageContainer.setBackground(background);

		currentIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);

		start(false);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		reset();
		super.onDestroyView();
	}

	/**
	 * resets the image views and starts showing the images
	 */
	private void start(boolean animate)
	{
		//reset imageViews
		image1.setImageBitmap(null);
		image1.setAlpha(1f);
		image1.setScaleX(1);
		image1.setScaleY(1);

		image2.setImageBitmap(null);
		image2.setAlpha(0f);
		image2.setScaleX(1);
		image2.setScaleY(1);

		if (imageUrls != null && imageUrls.size() > 0)
		{
			// A restored index may be past the end of a shorter list, so it falls back to 0.
			if (currentIndex > imageUrls.size() - 1)
			{
				currentIndex = 0;
			}
			displayImage(imageUrls.get(currentIndex), image1, animate);

			//reset handler
			timerHandler.removeCallbacks(timerRunnable);
			// Any earlier chain is removed first so only one timer runs. The first tick runs after
			// CROSSFADE_DELAY, so with two or more URLs the first image is shown for that long
			// before a crossfade to the next image begins.
			timerHandler.postDelayed(timerRunnable, CROSSFADE_DELAY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_INDEX, currentIndex);
	}

	/**
	 * crossfade the two imageUrls (depending on which is shown)
	 */
	private void crossfadeImages()
	{
		if (imageUrls.size() >= 2)
		{
			// start leaves image1 at alpha 1 and image2 at 0. If image2 is at 0.5 or more, it is
			// the visible one, so image1 takes the next image.
			if (image2.getAlpha() >= 0.5)
			{
				crossfade(image1, image2);
			}
			else
			{
				crossfade(image2, image1);
			}
		}
	}

	/**
	 * crossfade in-image into out-image, the in-image will show the next image in the imageUrls
	 *
	 * @param newImage the image to be crossfaded in
	 * @param oldImage the image to be crossfaded out
	 */
	private void crossfade(final ImageView newImage, final ImageView oldImage)
	{
		currentIndex++;
		// The index wraps around: with 3 URLs, index 2 advances to 0.
		if (currentIndex > imageUrls.size() - 1)
		{
			currentIndex = 0;
		}
		displayImage(imageUrls.get(currentIndex), newImage, false);
		newImage.setAlpha(0f);
		newImage.setScaleX(1f);
		newImage.setScaleY(1f);

		ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(newImage, "alpha", 1f);
		fadeInAnimator.setInterpolator(new LinearInterpolator());
		fadeInAnimator.setDuration(FADE_DURATION);
		fadeInAnimator.setStartDelay(0);

		ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(oldImage, "alpha", 0f);
		fadeOutAnimator.setInterpolator(new LinearInterpolator());
		fadeOutAnimator.setDuration(FADE_DURATION);
		fadeOutAnimator.setStartDelay(0);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(newImage, "scaleX", 1.2f);
		scaleXAnimator.setInterpolator(new LinearInterpolator());
		scaleXAnimator.setDuration(ZOOM_DURATION);
		scaleXAnimator.setStartDelay(0);

		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(newImage, "scaleY", 1.2f);
		scaleYAnimator.setInterpolator(new LinearInterpolator());
		scaleYAnimator.setDuration(ZOOM_DURATION);
		scaleYAnimator.setStartDelay(0);

		AnimatorSet crossfadeAnimatorSet = new AnimatorSet();
		crossfadeAnimatorSet.playTogether(fadeInAnimator, fadeOutAnimator);
		AnimatorSet scaleAnimatorSet = new AnimatorSet();
		scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		AnimatorSet fullAnimatorSet = new AnimatorSet();
		fullAnimatorSet.playTogether(scaleAnimatorSet, crossfadeAnimatorSet);

		fullAnimatorSet.start();
	}

	/**
	 * loads the image into the view
	 *
	 * @param imageUrl  to load
	 * @param imageView to load the image into
	 */
	private void displayImage(String imageUrl, ImageView imageView, boolean animate)
	{
		if (imageUrl.startsWith("drawable://"))
		{
			final String idStr = imageUrl.substring("drawable://".length());
			final int id = Integer.parseInt(idStr);
			imageView.setImageResource(id);
		}
		else
		{
			Glide.with(this).load(imageUrl).into(imageView);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate)
		{
			// Reveal failures are only logged, and the image stays shown without the animation.
			try
			{
				final Animator animator;
				final float radius;
				int measuredWidth = imageView.getWidth();
				int measuredHeight = imageView.getHeight();
				// The diagonal is the farthest any point inside the view can be from a corner, so
				// the circle covers the whole view. A 1080 x 1920 view gives about 2203.
				radius = (float) Math.hypot(measuredWidth, measuredHeight);
				animator = ViewAnimationUtils.createCircularReveal(imageView, revealX, revealY, 0, radius);
				animator.setDuration(700);
				animator.setInterpolator(AnimationInterpolators.getInterpolator());
				animator.start();
			}
			catch (Exception e)
			{
				Logger.error("Kenburns reveal animation", e.getMessage());
			}
		}
	}

	/**
	 * sets the background shown behind the images
	 */
	public void setBackgroundDrawable(Drawable background)
	{
		this.background = background;
		// Before the view exists the drawable is only stored, and onCreateView applies it.
		if (imageContainer != null)
		{
			imageContainer.setBackground(background);
		}
	}

	public void reset()
	{
		stopPlayback();
		// With the URLs cleared, a recreated view shows nothing until setImageUrls is called
		// again. The arguments are read only in onCreate.
		imageUrls = null;
		image1.setImageDrawable(null);
		image2.setImageDrawable(null);
	}
}
