/*
 * Loads a shakemap image URL into a WebView set up for pinch zoom, and makes Up act as Back.
 * IPMA_API.shake_map builds the URL from the extra's id and the kind "intensity".
 */
package pt.pridaria.sismos;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import pt.pridaria.sismos.server.IPMA_API;

/**
 * Shows one event's shakemap intensity image, zoomable, in a WebView. The shakemap id comes in
 * EXTRA_SMID.
 */
public class ShakeMapActivity extends AppCompatActivity
{
	public static final String EXTRA_SMID="extra_smid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shakemap);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		WebView wv_shakemap=findViewById(R.id.wv_shakemap);
		WebSettings settings=wv_shakemap.getSettings();
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// With a wide viewport and overview mode the page first shows zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		String shakemapID=getIntent().getStringExtra(EXTRA_SMID);
		// Without the extra the WebView is left blank.
		if (shakemapID!=null){
			wv_shakemap.loadUrl(IPMA_API.shake_map(shakemapID, "intensity"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
