/*
 * Applies a MeResponse from the server to the shared User settings and then calls onUserSynced. It
 * copies user data and uidt, posts notifications and any promotion welcome text to the
 * MessageWhiteBoard, and sets two partner connection flags. It then updates promo and product
 * features and marks the user clean. Responses of any other type and all errors are ignored.
 */
package com.dradatro.android.common.util.download;

import android.graphics.drawable.Drawable;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;
import at.dradatro.server.comm.resources.data.user.UserSettings;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.MessageWhiteBoard;
import com.dradatro.android.common.util.DradatroUtils;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;

import java.util.List;

public class UserInfoCallback implements WebserviceCallback {

	/**
	 * Captured once at construction, so the settings object current at that time is the one
	 * updated.
	 */
	private final User user;

	public UserInfoCallback() {
		this.user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
	}

	@Override
	public void onSuccess(int callId, Object response) {
		if (response instanceof MeResponse) {
			MeResponse meResponse = (MeResponse) response;
			final UserData userFromServer = meResponse.getUserInfo().getUserData();
			final UserSettings userSettingsFromServer = meResponse.getUserInfo().getUserSettings();
			RedeemPromoCodeResponse promotion = meResponse.getPromotion();
			ProductSettings products = meResponse.getProducts();
			user.setUserData(userFromServer);
			user.uidt.set(userFromServer.getUidt());
			List<Notification> notifications = meResponse.getNotifications();
			if (notifications != null) {
				// HTML notifications become URL messages; every other type becomes a dialog whose
				// image comes from downloadDrawable before the message is added.
				for (Notification notification : notifications) {

					if ("text/html".equals(notification.getNotificationType())) {
						String url = DradatroUtils.processMobileUrl(ViewModel.getInstance().getApplicationContext(), notification.getNotificationUrl());
						MessageWhiteBoard.getInstance().addUrlMessage(notification.getNotificationTitle(), url);
					} else {
						Drawable image = DradatroUtils.downloadDrawable(notification.getNotificationImageUrl());
						MessageWhiteBoard.getInstance().addDialogMessage(notification.getNotificationTitle(), notification.getNotificationText(), notification.getActionLinkName(), notification.getActionLink(), image);

					}
				}
			}

			if (userSettingsFromServer != null) {
				// A missing Boolean counts as not connected; the null check avoids unboxing null.
				user.isMyFitnessPalConnected.set(userSettingsFromServer.getMyFitnessPalConnected() != null && userSettingsFromServer.getMyFitnessPalConnected());
				user.isJawboneConnected.set(userSettingsFromServer.getJawboneConnected() != null && userSettingsFromServer.getJawboneConnected());
			}
			if (promotion != null) {
				ApplicationStatus.getInstance().getProjectConfiguration().validateAndSetPromoFeatures(promotion);
				MessageWhiteBoard.getInstance().addMessage(promotion.getWelcomeTitle(), promotion.getWelcomeMessage());
			}
			// Runs on every MeResponse, whatever products holds.
			ApplicationStatus.getInstance().getProjectConfiguration().validateAndSetProductFeatures(products);
			user.setClean();
			// Called last, after the user is marked clean.
			onUserSynced();
		}
	}

	@Override
	public void onError(int callId, Exception e, String errorMsg) {
	}

	/**
	 * ATTENTION: This callback is always called on the same thread where onSuccess is called!
	 */
	protected void onUserSynced() {
		/* method can be implemented but it is not a must */
	}
}
