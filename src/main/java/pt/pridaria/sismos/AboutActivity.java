/*
 * Fills the about screen's single text view with the app name, formatted together with the
 * installed versionName through the about_version string when the package is found, and makes the
 * action bar's Up button act as Back.
 */
package pt.pridaria.sismos;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name, its version when the package manager knows it, and where the data comes
 * from.
 */
public class AboutActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		String version=null;
		try {
			// versionName can itself be null, which also leaves only the name shown.
			version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// No version shown.
		}
		String name=getString(R.string.app_name);
		((TextView)findViewById(R.id.tv_about_app)).setText(
				version!=null ? getString(R.string.about_version, name, version) : name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes back to whichever screen opened this one rather than to a fixed parent.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
