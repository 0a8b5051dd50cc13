/*
 * Tests sharing from the game: mail and SMS to a contact picked through ContactsProvider, posting
 * to Twitter through twitter4j aimed at a StubServer, posting to Facebook, and sending text to
 * LINE. Each share starts on the game thread through Host.onGameThread. The activities it starts
 * are taken from the shadow activity and answered with receiveResult. The outcome reaches the
 * engine as a ResultCallbackJNI line, read from Host.engine or awaited with Host.engineGot.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * Contact 7 matches the _ID row that the provider returns for any other URI, so the picked
	 * result resolves to that one contact.
	 */
	private static final Uri CONTACT = Uri.withAppendedPath(Contacts.CONTENT_URI, "7");
	private static StubServer twitter;
	private ActivityController<nimo> controller;
	private nimo activity;

	/** twitter4j reads its settings once: they point it at the stub server. */
	@BeforeClass
	public static void twitterApiOnThisMachine() throws Exception {
		twitter = new StubServer();
		System.setProperty("twitter4j.restBaseURL", twitter.url("/1.1/"));
		System.setProperty("twitter4j.oauth.requestTokenURL", twitter.url("/oauth/request_token"));
		System.setProperty("twitter4j.oauth.accessTokenURL", twitter.url("/oauth/access_token"));
		System.setProperty("twitter4j.oauth.authorizationURL", twitter.url("/oauth/authorize"));
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
	}

	/** The phone's contacts provider, with one contact that has an email address and a phone number. */
	public static class ContactsProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection and selection are ignored. The Email URI yields one row with an address
			// and the Phone URI one with a number. Any other URI, such as the picked contact,
			// yields one row with an ID and a display name.
			String[] column = uri.equals(Email.CONTENT_URI) ? new String[] { Email.DATA, "aki@example.com" }
					: uri.equals(Phone.CONTENT_URI) ? new String[] { Phone.NUMBER, "09012345678" } : null;
			MatrixCursor cursor = new MatrixCursor(column != null ? new String[] { column[0] }
					: new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
			cursor.addRow(column != null ? new Object[] { column[1] } : new Object[] { "7", "Aki" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void launchWithContacts() {
		// The provider is registered under the contacts authority before launch, so every contacts
		// query from nimo reaches it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		controller = Host.launch();
		activity = controller.get();
	}

	/** The host's contacts picker: it returns the contact, or nothing when cancelled. */
	private void pick(boolean cancel) {
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// The picker must be started for result with ACTION_PICK and request code 5. Cancelling
		// returns RESULT_CANCELED with no data intent.
		assertEquals(5, picker.requestCode);
		shadowOf(activity).receiveResult(picker.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				cancel ? null : new Intent().setData(CONTACT));
	}

	@Test
	public void mailGoesToThePickedContactAndItsResultToTheEngine() throws Exception {
		Host.onGameThread(() -> nimo.startSendMail("Invite", "Join my kingdom"));
		pick(false);
		ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
		// After a pick, the composer is started with request code 100, and the contact's address
		// is its only recipient.
		assertEquals(100, mail.requestCode);
		assertArrayEquals(new String[] { "aki@example.com" }, mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invite", mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join my kingdom", mail.intent.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_OK, null);
		// RESULT_OK on the mail intent reaches the engine as MessageToMailResultCallbackJNI 0.
		assertTrue(Host.engine().contains("MessageToMailResultCallbackJNI 0"));

		Host.onGameThread(() -> nimo.startSendMail("Invite", "again"));
		pick(true);
		// A cancelled pick starts no composer at all.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void smsGoesToThePickedContactWhenTheSimIsReady() throws Exception {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM ready, the text is sent directly through SmsManager to the contact's number
		// and 0 is reported; with the SIM absent, nothing is sent.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		Host.onGameThread(() -> nimo.startSendSMS("Invite", "Join my kingdom"));
		pick(false);
		assertEquals("09012345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Join my kingdom", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(Host.engine().contains("MessageToSMSResultCallbackJNI 0"));

		// Clearing the last sent parameters lets the later null check prove that the absent-SIM
		// run sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		Host.onGameThread(() -> nimo.startSendSMS("Invite", "again"));
		pick(false);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	private static void saveToken(String token, String secret) throws Exception {
		// The save methods are reached by reflection with setAccessible. A name containing Secret
		// gets the secret and the other gets the token, so null, null leaves no saved token for
		// the next tweet.
		for (String name : new String[] { "SaveTwitterAccessTokenJNI", "SaveTwitterAccessTokenSecretJNI" }) {
			Method save = TwitterManager.class.getDeclaredMethod(name, String.class);
			save.setAccessible(true);
			save.invoke(TwitterManager.getInstance(), name.contains("Secret") ? secret : token);
		}
	}

	private static boolean tweeted(String text) throws InterruptedException {
		// Polls the TwitterListener.updatedStatus() log for a line that ends in "text = " followed
		// by the tweet.
		return Host.waitFor(() -> Host.log("TwitterListener.updatedStatus()").stream().anyMatch(m -> m.endsWith("text = " + text)));
	}

	@Test
	public void tweetAuthorizesThroughTheBrowserThenPostsWithTheSavedToken() throws Exception {
		saveToken(null, null);
		Host.onGameThread(() -> nimo.startTwitter("key", "secret", "Level 10!", ""));
		// The browser is started asynchronously, so the test waits for it before taking it.
		assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());

		HttpURLConnection page = (HttpURLConnection) new URL(browser.intent.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback.startsWith("nimo://?"));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

		assertTrue(Host.engineGot("MessageToTwitterResultCallbackJNI 0"));
		assertTrue(Host.engine().contains("SaveTwitterAccessTokenJNI"));
		// After sign-in, the token is saved through the engine and the pending text is tweeted.
		assertTrue(tweeted("Level 10!"));

		// Given an image file name, the tweet goes to update_with_media with the file attached as
		// tweetImage.png, and no browser opens because a token is already saved.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), activity.getFileStreamPath("shot.png").toPath());
		Host.onGameThread(() -> nimo.startTwitter("key", "secret", "My castle", "shot.png"));
		assertTrue(tweeted("My castle"));
		assertTrue(twitter.body("/1.1/statuses/update_with_media.json").contains("tweetImage.png"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A token the stub never issued makes the post fail, and 4 is reported.
		saveToken("not-issued", "not-issued-secret");
		Host.onGameThread(() -> nimo.startTwitter("key", "secret", "My castle", ""));
		assertTrue(Host.engineGot("MessageToTwitterResultCallbackJNI 4"));
	}

	@Test
	public void facebookLogsInThenPostsTextOrPhoto() throws Exception {
		Host.onGameThread(() -> nimo.startFacebook("Level 10!"));
		assertTrue(Host.engineGot("MessageToFacebookResultCallbackJNI 0"));

		Files.copy(Paths.get("src/main/res/drawable/icon.png"), activity.getFileStreamPath("shot.png").toPath());
		Host.onGameThread(() -> nimo.startFacebook("", "shot.png"));
		// The photo post with an empty message also reports 0, so two 0 lines are awaited; an
		// empty text with no photo reports 1.
		assertTrue(Host.waitFor(() -> Host.engine().stream().filter("MessageToFacebookResultCallbackJNI 0"::equals).count() == 2));

		Host.onGameThread(() -> nimo.startFacebook(""));
		assertTrue(Host.engineGot("MessageToFacebookResultCallbackJNI 1"));
	}

	@Test
	public void lineGetsTheTextWhenInstalled() throws Exception {
		Host.onGameThread(() -> nimo.startSendTextToLINE("hello"));
		// Without the LINE package installed, nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
		Host.onGameThread(() -> nimo.startSendTextToLINE("hello"));
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("line://msg/text/hello", sent.intent.getDataString());
		assertEquals(300, sent.requestCode);
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
		assertTrue(Host.engine().contains("MessageToLINEResultCallbackJNI 0"));

		Host.onGameThread(() -> nimo.startSendTextToLINE("50% off #1"));
		// getPath decodes the URI, so getting the whole text back, % and # included, shows it was
		// encoded when the URI was built rather than cut at #.
		assertEquals("/text/50% off #1", shadowOf(activity).getNextStartedActivityForResult().intent.getData().getPath());
	}
}
