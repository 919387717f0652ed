/*
 * Supplies the fragments for the welcome pager: one page per onboarding entry, then a login page,
 * then an email suggestions page. With three onboarding pages the count is five, login sits at
 * position 3 and suggestions at 4. A null list behaves as empty, which puts login at 0 and
 * suggestions at 1. The login and suggestions fragments are first looked up by their pager tags,
 * so a recreated pager reuses existing instances instead of creating duplicates.
 */
package com.dradatro.android.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.devicedata.OnboardingPage;
import com.dradatro.android.common.ui.fragments.EmailSuggestionsAdapterFactory;
import com.dradatro.android.common.ui.fragments.LoginFragment;
import com.dradatro.android.common.ui.fragments.WelcomeBounceFragment;
import com.dradatro.android.common.ui.fragments.WelcomeFragment;

import java.util.ArrayList;

public final class WelcomePagerAdapter extends BasePagerAdapter
{
	private ArrayList<OnboardingPage> pages;
	private LoginFragment loginFragment;
	private EmailSuggestionsAdapterFactory emailSuggestions;

	public WelcomePagerAdapter(final FragmentManager fm, final ArrayList<OnboardingPage> pagesList, final boolean showSignUp)
	{
		super(fm);
		this.pages = pagesList;

		if (this.pages == null)
		{
			this.pages = new ArrayList();
		}

		// pages must be set first, because the login position is derived from its size.
		this.loginFragment = (LoginFragment)fm.findFragmentByTag(getFragmentTag(this.pages.size()));

		if (this.loginFragment == null)
		{
			this.loginFragment = LoginFragment.newInstance(showSignUp);
		}

		this.emailSuggestions = (EmailSuggestionsAdapterFactory) fm.findFragmentByTag(getFragmentTag(this.getEmailSuggestionsPosition()));

		if(this.emailSuggestions == null)
		{
			this.emailSuggestions = EmailSuggestionsAdapterFactory.newInstance();
		}
	}

	@Override
	public final Fragment getItem(final int indexOfSelectedPage)
	{
		if (indexOfSelectedPage < this.pages.size())
		{
			final OnboardingPage onboardingPage = this.pages.get(indexOfSelectedPage);
			Fragment fragment = null;

			// A page that names its own fragment class is created reflectively. If that fails, the
			// stack trace is printed and null is returned for that page.
			if (onboardingPage.fragmentClass != null)
			{
				try
				{
					fragment = onboardingPage.fragmentClass.newInstance();
				}
				catch (final InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (final IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
			else if (indexOfSelectedPage == 0)
			{
				// Without a custom class, the first page uses the bouncing variant and every later
				// page uses the plain welcome fragment.
				fragment = WelcomeBounceFragment.newInstance(this.pages.get(indexOfSelectedPage));
			}
			else
			{
				fragment = WelcomeFragment.newInstance(this.pages.get(indexOfSelectedPage));
			}

			return fragment;
		}
		else if (indexOfSelectedPage == this.pages.size())
		{
			return this.loginFragment;
		}

		if (indexOfSelectedPage == this.getEmailSuggestionsPosition() )
		{
			return this.emailSuggestions;
		}

		// Positions beyond the email suggestions page have no fragment.
		return null;
	}

	@Override
	public final int getCount()
	{
		return this.pages.size() + 2;
	}

	@Override
	public final int getLoginPosition()
	{
		return this.pages.size();
	}

	@Override
	public final int getEmailSuggestionsPosition()
	{
		return this.pages.size() + 1;
	}

	@Override
	public final EmailSuggestionsAdapterFactory getEmailSuggestions()
	{
		return this.emailSuggestions;
	}

	/**
	 * Get the fragment's tag inside a ViewPager
	 * @param fragmentIndex The position of the fragment
	 * @return The tag/id
	 */
	private static String getFragmentTag(final int fragmentIndex)
	{
		// Matches the tag format FragmentPagerAdapter gives its fragments, built from the pager
		// view id and the position.
		return "android:switcher:" + AppResources.Id.welcomePager + ":" + fragmentIndex;
	}

	@Override
	public final Fragment findFragment(final FragmentManager fragmentManager, final int position)
	{
		return fragmentManager.findFragmentByTag(getFragmentTag(position));
	}
}
