/*
 * Shows a chess web page bundled in the app's assets inside a WebView, which onCreate configures
 * before loading index.html. A WebChromeClient mirrors load progress in the title bar, and a touch
 * listener gives the view focus on taps. A nested WebAppInterface, exposed to page scripts as
 * "Android", lets the page open an app's store listing. getPublicKey builds an RSA public key from
 * an embedded Base64 X.509 string.
 */
package com.dorvolio.ulm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class ChessUlmActivity extends Activity {

	final Activity activity = this;

	public WebView UlmWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws; the
		// title-bar progress below depends on this feature.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		getPublicKey();
		UlmWebView = findViewById(R.id.webview);
		UlmWebView.getSettings().setJavaScriptEnabled(true);
		UlmWebView.getSettings().setLoadWithOverviewMode(true);
		UlmWebView.getSettings().setUseWideViewPort(true);
		UlmWebView.getSettings().setBuiltInZoomControls(true);
		UlmWebView.getSettings().setSaveFormData(true);
		UlmWebView.getSettings().setDomStorageEnabled(true);
		UlmWebView.getSettings().setPluginState(PluginState.ON);
		UlmWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
		// The cache is ignored, so each load reads the page from its source rather than from a
		// stored copy.
		UlmWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// показываем прогресс загрузки в заголовке
		UlmWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The title reads "Loading..." on every progress callback until one reports 100,
				// when the app name is put back.
				activity.setTitle("Loading...");
				// setProgress expects 0 to 10000, with 10000 meaning done, so the WebView's
				// percentage is scaled by 100; for example, 45 becomes 4500.
				activity.setProgress(progress * 100);
				if (progress == 100) {
					activity.setTitle(R.string.app_name);
				}
			}
		});

		// The two FileURLs setters exist only from API 16, so this guard keeps older devices from
		// calling methods they lack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Scripts in file pages may not reach other file URLs or other origins, but file
			// access itself stays on so the asset page can load.
			UlmWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			UlmWebView.getSettings().setAllowContentAccess(true);
			UlmWebView.getSettings().setAllowFileAccess(true);
			UlmWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		UlmWebView.setLongClickable(true);
		UlmWebView.setClickable(true);
		UlmWebView.setEnabled(true);
		UlmWebView.setKeepScreenOn(true);
		UlmWebView.setSoundEffectsEnabled(true);

		UlmWebView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				// Returning false leaves the event unconsumed, so the WebView still handles the
				// tap or scroll after taking focus.
				return false;
			}
		});

		// подключаем к WebView класс для работы с JS
		UlmWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

		UlmWebView.loadUrl("file:///android_asset/newchess/index.html");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Decodes the string with NO_WRAP into an X.509 spec; it returns null when RSA is unavailable
	 * or the bytes are not a valid key, since both exceptions are only printed.
	 */
	public PublicKey getPublicKey() {
		PublicKey result = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt/vFmRySBxxTVjM2VrUcl9VaclVnVFzIiXzQuXMuMsABDyRA5aQkO1X529tw0w6YHYZ3jGUM4yqE0sP2rgP1mLJkvberEXyzqw3uCONbgzbERqLZ6b9EQ5/1IADc3TMGgjn24fpA4e9uPcrJ0ia8IcaNDXAYdxOmFS5fuGBDqhq+nr069ybV1Fp7NNeFixA1K4LpnkY9zuqHCI60TePIqPGno3+bxtgBT/AXiJ1I/lnFQKJYTn4hsd0UaOKlU9qHXtLo3Kh+5M1oWHKNz38n83vY7TrC9G+ZvycStdF3a3p4USKHNOI9k0dKWUuATCbNfoPIPY5O1CmKPbSKA4wYvQIDAQAB";
			byte[] decodedKey = Base64.decode(publicKey, Base64.NO_WRAP);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
			result = keyFactory.generatePublic(keySpec);
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return result;
	}

	final class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * On API 17 and later, only methods with this annotation can be called from page scripts.
		 */
		@JavascriptInterface
		public void openPlayStore(String packageName) {
			try {
				// The market: scheme is tried first; if no app handles it,
				// ActivityNotFoundException sends the same package name to the store's web page
				// instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
			}
		}
	}
}
