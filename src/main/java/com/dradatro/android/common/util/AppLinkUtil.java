/*
 * Builds links that send the user to the pro edition of the app or to a store page, optionally
 * tagged with UTM tracking parameters. getProAppLink picks a URL template from the project
 * configuration flags and fills the target, campaign and content placeholders itself. It then
 * hands the string to AppUtils.processMobileUrl, which fills the base URL, platform, branch and
 * feature set. addUtmParameters applies the same tagging to a given store URL, and
 * openWebsiteWithAccessToken opens the website with the stored access token.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.analytics.ApptimizeUtil;
import com.dradatro.android.common.viewmodel.ViewModel;

public class AppLinkUtil
{
	public static String getProAppLink(Context context, String appSource, String appContent, String targetAppBranch, String targetAppFeatureSet)
	{
		// Null becomes empty because String.replace throws on a null replacement, and appContent
		// is substituted into the template below.
		if (appContent == null)
		{
			appContent = "";
		}

		String url = "";

		if(ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled())
		{
			// The suffix is appended before the template is filled, so the experiment variant ends
			// up in utm_campaign.
			appSource += ApptimizeUtil.getInstance().getVariantSuffix(appSource);
		}


		if (ApplicationStatus.getInstance().getProjectConfiguration().isAppRedirectSupported())
		{
			String appStore = ApplicationStatus.getInstance().getMarketName();

			if (ApplicationStatus.getInstance().getProjectConfiguration().isAppTrackingSupported())
			{
				url = "https://{base_url}/apps/{platform}/{target_app_branch}/{target_app_feature_set}?utm_source={app_branch}.{app_feature_set}&utm_medium={platform}&utm_campaign={campaign}&utm_content={content}";
			}
			else
			{
				url = "https://{base_url}/apps/{platform}/{target_app_branch}/{target_app_feature_set}";
			}

			// Placeholders left here, such as {base_url}, {platform}, {app_branch} and
			// {app_feature_set}, are filled by processMobileUrl on the next step.
			url = url
				.replace("{target_app_branch}", targetAppBranch)
				.replace("{target_app_feature_set}", targetAppFeatureSet)
				.replace("{app_store}", appStore)
				.replace("{campaign}", appSource)
				.replace("{content}", appContent);

			url = AppUtils.processMobileUrl(context, url);
		}
		else
		{
			// Without redirect support the configured market URL is returned as is, with no
			// tracking parameters added.
			url = ApplicationStatus.getInstance().getProjectConfiguration().getProAppMarketUrl();
		}

		Log.d(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "AppLinkUtil::generateProAppStoreLink, url: " + url);

		return url;
	}

	public static String addUtmParameters(String marketUrl, String appSource, String appContent)
	{
		String link = marketUrl;

		// The query is appended with "?", so marketUrl should not already carry a query string,
		// and appContent must be non-null here; e.g. source "menu" and content "banner" on a pro
		// build give utm_campaign=menu, utm_content=banner and feature set pro.
		link += "?utm_source={app_branch}.{app_feature_set}&utm_medium=android&utm_campaign={app_campaign}&utm_content={app_content}";

		link = link
				  .replace("{app_branch}", ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch())
				  .replace("{app_feature_set}", (ApplicationStatus.getInstance().getProjectConfiguration().isPro()) ? "pro" : "lite")
				  .replace("{app_campaign}", appSource)
				  .replace("{app_content}", appContent);

		return link;
	}


	public static void openWebsiteWithAccessToken(Context context)
	{
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		// The token from the general settings is put into the access_token query parameter of the
		// opened URL.
		String accessToken = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get();

		viewIntent.setData(Uri.parse(new StringBuffer().append("https").append("://").append("www.fitnessapp.example")
					  .append(String.format("?access_token=%s", accessToken)).toString()));

		context.startActivity(viewIntent);
	}
}
