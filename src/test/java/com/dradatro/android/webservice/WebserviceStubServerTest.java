package com.dradatro.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.products.trainingplans.PurchaseTrainingPlanResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.common.util.AppSettingsHandler;
import com.dradatro.android.common.util.download.PromoRequestBuilder;
import com.dradatro.android.webservice.callbacks.WebserviceCallback;
import com.dradatro.stubserver.StubServer;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The webservice calls as the app makes them, against the stub server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebserviceStubServerTest
{
	private StubServer server;

	/** Waits for one callback and keeps what it got. */
	static class Result implements WebserviceCallback
	{
		final CountDownLatch done = new CountDownLatch(1);
		int status;
		Object response;
		boolean success;

		@Override
		public void onSuccess(int callId, Object response)
		{
			this.status = callId;
			this.response = response;
			this.success = true;
			done.countDown();
		}

		@Override
		public void onError(int callId, Exception e, String response)
		{
			this.status = callId;
			this.response = response;
			done.countDown();
		}

		Result await() throws InterruptedException
		{
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		server = new StubServer(0);
		server.start();
		Webservice.setBaseUrl(server.getBaseUrl());
		Webservice.setAccessToken(null);
		Webservice.clearCredentials();
	}

	@After
	public void tearDown()
	{
		server.stop();
		Webservice.setBaseUrl(null);
	}

	private String register(String email, String password) throws Exception
	{
		final UserData userData = new UserData();
		userData.setFirstName("Ann");
		final RegisterUserRequest request = new RegisterUserRequest();
		request.setEmail(email);
		request.setPassword(password);
		request.setUserData(userData);
		final Result result = new Result();
		Webservice.registerUser(PromoRequestBuilder.createRegisterParams(request), result);
		result.await();
		return result.success ? ((RegisterUserResponse) result.response).getAccessToken() : String.valueOf(result.status);
	}

	@Test
	public void appSettingsReachTheHandler() throws Exception
	{
		final CountDownLatch applied = new CountDownLatch(1);
		final AppSettings[] settings = new AppSettings[1];
		new AppSettingsHandler()
		{
			@Override
			protected void applySettings(AppSettings appSettings)
			{
				settings[0] = appSettings;
				applied.countDown();
			}
		}.synchronize();
		assertTrue(applied.await(10, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(30000), settings[0].getLiveTracking().getUpdateInterval());
		assertEquals(Boolean.TRUE, settings[0].getAutoPause().getAllowed());
	}

	@Test
	public void registrationAndLoginWithTheirRefusals() throws Exception
	{
		assertNotNull(register("ann@example.org", "secret"));
		assertEquals("460", register("ann@example.org", "other"));

		// LoginCallback reads these statuses: 401 wrong password, 403 unknown account
		final Result wrongPassword = new Result();
		Webservice.loginV2Dradatro(PromoRequestBuilder.createLoginRequest("ann@example.org", "wrong"), null, wrongPassword);
		assertEquals(401, wrongPassword.await().status);
		final Result unknownUser = new Result();
		Webservice.loginV2Dradatro(PromoRequestBuilder.createLoginRequest("nobody@example.org", "secret"), null, unknownUser);
		assertEquals(403, unknownUser.await().status);

		final Result login = new Result();
		Webservice.loginV2Dradatro(PromoRequestBuilder.createLoginRequest("ann@example.org", "secret"), null, login);
		assertNotNull(((LoginV2Response) login.await().response).getAccessToken());
	}

	@Test
	public void usersMeLogsInAgainWithTheStoredCredentials() throws Exception
	{
		register("bob@example.org", "pw");
		final Result refused = new Result();
		Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(0L), refused);
		assertEquals(401, refused.await().status);

		Webservice.setLoginCredentials(PromoRequestBuilder.createLoginRequest("bob@example.org", "pw"));
		final Result me = new Result();
		Webservice.getUsersMe(PromoRequestBuilder.createUsersMeRequest(0L), me);
		assertEquals("Ann", ((MeResponse) me.await().response).getUserInfo().getUserData().getFirstName());
	}

	@Test
	public void promoCodeRedeemedOnceAndUnknownCodeRefused() throws Exception
	{
		Webservice.setAccessToken(register("cid@example.org", "pw"));
		final Result unknown = new Result();
		Webservice.redeemPromoCode(PromoRequestBuilder.buildRedeemPromoCodeRequest("NOPE", null), true, unknown);
		assertEquals(3, unknown.await().status);

		final Result redeemed = new Result();
		Webservice.redeemPromoCode(PromoRequestBuilder.buildRedeemPromoCodeRequest("FREERIDE", null), true, redeemed);
		assertEquals(Boolean.TRUE, ((RedeemPromoCodeResponse) redeemed.await().response).getFeatures().getNoAds());

		final Result again = new Result();
		Webservice.redeemPromoCode(PromoRequestBuilder.buildRedeemPromoCodeRequest("FREERIDE", null), true, again);
		assertEquals(1, again.await().status);
	}

	@Test
	public void trainingPlanPurchaseIsVerified() throws Exception
	{
		Webservice.setAccessToken(register("dan@example.org", "pw"));
		final Date now = new Date();
		final Result bought = new Result();
		Webservice.verifyTrainingPlanPurchase(true, PromoRequestBuilder.createTrainingPlanPurchaseRequest("token-1", now, 1, now), bought);
		assertEquals(Integer.valueOf(0), ((PurchaseTrainingPlanResponse) bought.await().response).getStatus());

		final Result unpaid = new Result();
		Webservice.verifyTrainingPlanPurchase(true, PromoRequestBuilder.createTrainingPlanPurchaseRequest("", now, 2, now), unpaid);
		assertEquals(Integer.valueOf(1), ((PurchaseTrainingPlanResponse) unpaid.await().response).getStatus());
	}
}
