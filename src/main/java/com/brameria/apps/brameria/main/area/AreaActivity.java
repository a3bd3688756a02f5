/*
 * Base for the baby-area screens: a subclass gives the page path and title through the
 * constructor. onCreate sets up the toolbar and loads URL_HOST + URL_PATH + path in a WebView with
 * JavaScript enabled. The back key steps through the WebView's history before leaving the screen,
 * while the toolbar's up button closes it at once.
 */
package com.brameria.apps.brameria.main.area;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;

/**
 * A baby-area page: a Toolbar and a WebView on the server's page. Each subclass gives the page's
 * path and title.
 */
public abstract class AreaActivity extends AppCompatActivity {

	private final String urlFunc;
	private final int titleId;
	private WebView webView;

	/**
	 * Subclasses call this from their no-argument constructor, which the system uses to create the
	 * activity.
	 */
	protected AreaActivity(String urlFunc, int titleId) {
		this.urlFunc = urlFunc;
		this.titleId = titleId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setTitle(titleId);
		// Not null here, because a toolbar was set as the action bar just above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.URL_HOST + Constants.URL_PATH + urlFunc);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the page history first and leaves the screen only when there is none.
		if (webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen at once, skipping the page history.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
