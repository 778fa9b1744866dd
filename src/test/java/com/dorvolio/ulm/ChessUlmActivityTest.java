/*
 * Robolectric tests that build ChessUlmActivity through its full lifecycle and check its WebView:
 * settings, the JavaScript bridge named Android, the loaded asset page, title progress, touch
 * focus, the store-link fallback, the public key size and behaviour on rotation. Each test reads
 * shared fields that reach the same activity, its WebView and that WebView's shadow.
 */
package com.dorvolio.ulm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import java.io.InputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ChessUlmActivityTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own activity,
	 * already taken through setup() to the resumed, visible state.
	 */
	final ActivityController<ChessUlmActivity> controller = Robolectric.buildActivity(ChessUlmActivity.class).setup();
	final ChessUlmActivity activity = controller.get();
	final WebView webView = activity.findViewById(R.id.webview);
	/**
	 * The shadow exposes what the WebView recorded: the last loaded URL, the registered listeners
	 * and the JavaScript interfaces.
	 */
	final ShadowWebView shadowWebView = shadowOf(webView);

	@Test
	public void startLoadsBundledPageWithBridge() throws Exception {
		assertSame(activity.UlmWebView, webView);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
		assertTrue(shadowWebView.getJavascriptInterface("Android") instanceof ChessUlmActivity.WebAppInterface);
		assertEquals("file:///android_asset/newchess/index.html", shadowWebView.getLastLoadedUrl());
		try (InputStream page = activity.getAssets().open("newchess/index.html")) {
			// The "\\A" delimiter makes Scanner return the whole stream as one token, so the
			// search covers the full page text.
			assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("Android.openPlayStore('com.dorvolio.ulm')"));
		}
	}

	@Test
	public void progressShowsInTitle() {
		// At 50 percent the title reads "Loading..."; at 100 it goes back to the app name.
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 50);
		assertEquals("Loading...", activity.getTitle().toString());
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
	}

	@Test
	public void touchFocusesViewWithoutConsumingEvent() {
		View view = new View(activity);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		activity.addContentView(view, new LayoutParams(10, 10));
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// Returning false leaves the event for the WebView to handle; focus still moves to the
		// view passed in.
		assertFalse(shadowWebView.getOnTouchListener().onTouch(view, down));
		assertTrue(view.hasFocus());
	}

	@Test
	public void openPlayStoreFallsBackToWebStore() {
		ChessUlmActivity.WebAppInterface bridge = (ChessUlmActivity.WebAppInterface) shadowWebView.getJavascriptInterface("Android");
		bridge.openPlayStore("com.example");
		// By default Robolectric records the intent without checking for a handler, so the market
		// URI is started.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example"), market.getData());

		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example");
		// With checks on, only the web URI has a handler, so starting the market intent fails and
		// openPlayStore must start the web URI instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
		bridge.openPlayStore("com.example");
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void publicKeyIsRsa2048() {
		assertEquals(2048, ((RSAPublicKey) activity.getPublicKey()).getModulus().bitLength());
	}

	@Test
	public void rotationKeepsActivityAndPage() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric keeps the same instance only if the activity declares that it handles this
		// change.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertSame(webView, activity.findViewById(R.id.webview));
	}
}
