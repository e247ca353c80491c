/*
 * Main screen that lists recent earthquakes in either a map or a list fragment, swapped by the
 * bottom tab buttons through bottomtabclick and buildFrag. The top TabLayout picks the time
 * window, and each fragment reports selections back through OnSismoItemSelected. A selection opens
 * a sliding details panel whose buttons launch the shake map, a survey page or
 * MacrossismicActivity. The distance from the user is refreshed whenever the map fragment reports
 * a location. The sync menu item runs IPMA_API's ACTION_SYNC, then reapplies the current filter
 * and refreshes the last-sync label.
 */
package pt.pridaria.sismos;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Locale;

import pt.gisgeo.core.gggoogmaps.GGGoogMapFragment;
import pt.gisgeo.core.gggoogmaps.GGGoogMapUtils;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskResult;
import pt.pridaria.sismos.dto.IPMASismo;
import pt.pridaria.sismos.frags.SismosGenericFragment;
import pt.pridaria.sismos.frags.SismosListFragment;
import pt.pridaria.sismos.frags.SismosMapFragment;
import pt.pridaria.sismos.server.IPMA_API;
import pt.pridaria.sismos.utils.AppMyUtils;
import pt.pridaria.sismos.utils.GenericMainLeftMenuActivity;

public class SismosActivity extends GenericMainLeftMenuActivity
{
	/**
	 * Callback passed to each content fragment; a null sismo means the selection was cleared and
	 * closes the panel.
	 */
	public interface OnSismoItemSelected{
		public void onSelect(IPMASismo sismo);
	}



	private SismosGenericFragment curFrag;
	private TabLayout tbl_days;
	private LinearLayout ll_selsismo;
	private TextView tv_distance, tv_syncIPMA;
	private Animation bottomSwipe, topSwipe;
	/**
	 * ID of the bottom tab button currently disabled because its view is shown; -1 until the first
	 * buildFrag call.
	 */
	private int selectedView=-1;

	/**
	 * The quake in the panel and the last reported location are both needed before
	 * updateDistanceToSelction writes a distance.
	 */
	private IPMASismo sismoOnPopup;
	private Location myLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so it already holds this screen's menu ID when the base
		// class's onCreate runs.
		SELECTED_MENU_ITEM=R.id.menubtn_sismmap;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sismos);

		ll_selsismo=findViewById(R.id.ll_selsismo);
		tv_distance =ll_selsismo.findViewById(R.id.tv_distance);
		tv_syncIPMA =findViewById(R.id.tv_ipma_date);

		tbl_days=findViewById(R.id.tbl_days);
		tbl_days.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int filter;
				// Position 0 maps to the last 24 hours, 1 to the last 7 days, and any other to 30
				// days; the same mapping is repeated after sync and in buildFrag.
				if (tab.getPosition()==0){
					filter=IPMASismo.FILTER_LAST24HOURS;
				} else if (tab.getPosition()==1){
					filter=IPMASismo.FILTER_LAST7DAYS;
				} else{
					filter=IPMASismo.FILTER_LAST30DAYS;
				}
				// Closes the panel before refiltering, so a quake from the previous window is not
				// left displayed.
				closeSelectionPopup();
				curFrag.changeFilter(filter);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		update_sync_dates();

		// -1 makes buildFrag default to the map view.
		buildFrag(selectedView);

		//Animations
		bottomSwipe= AnimationUtils.loadAnimation(this, R.anim.bottom_swipe_bootom2top);
		topSwipe=AnimationUtils.loadAnimation(this, R.anim.bootom_swipe_top2bottom);
		bottomSwipe.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ll_selsismo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_selsismo.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		topSwipe.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				ll_selsismo.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_selsismo.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		findViewById(R.id.ib_closepopup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSelectionPopup();
				// Only the map fragment has a selection animation to stop; the list fragment needs
				// nothing here.
				if (curFrag instanceof SismosMapFragment){
					((SismosMapFragment)curFrag).stopSeletAnimation();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sismos, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.menu_sync){
			new IPMA_API(new GGAsyncTaskListener_v2() {
				@Override
				public void updateMessage(String msg) {}

				@Override
				public void onFinishedTask(GGAsyncTaskResult result) {
					// Only a successful sync refilters and refreshes the label; on failure the
					// screen is left unchanged.
					if (result.getStatus()== GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS){
						int filter;
						if (tbl_days.getSelectedTabPosition()==0){
							filter=IPMASismo.FILTER_LAST24HOURS;
						} else if (tbl_days.getSelectedTabPosition()==1){
							filter=IPMASismo.FILTER_LAST7DAYS;
						} else{
							filter=IPMASismo.FILTER_LAST30DAYS;
						}
						curFrag.changeFilter(filter);
						closeSelectionPopup();
						update_sync_dates();
					}
				}
			}, this).execute(IPMA_API.ACTION_SYNC);
			return true;
		} else{
			return super.onOptionsItemSelected(item);
		}
	}

	private void update_sync_dates(){
		// Shown as a relative time string, such as minutes ago, with second resolution and
		// relative wording for up to a year.
		long date=AppMyUtils.getSyncDates(this)[1];
		tv_syncIPMA.setText(DateUtils.getRelativeDateTimeString(this, date,
				DateUtils.SECOND_IN_MILLIS,
				DateUtils.YEAR_IN_MILLIS,
				0));
	}


	/**
	 * Creates a new fragment for the chosen tab ID (-1 means map), attaches the selection
	 * callback, applies the filter of the selected time tab and replaces the content. It then
	 * re-enables the previous tab button and disables the pressed one, so the current view cannot
	 * be rebuilt by tapping it again.
	 */
	private void buildFrag(int id){
		if (id==-1){
			id=R.id.tabmap;
		}
		if (id==R.id.tabmap){
			curFrag=new SismosMapFragment().setOnmylocchanged(new GGGoogMapFragment.OnMyLocationChangedListenner() {
				@Override
				public void onMyLocationChange(Location loc) {
					// Null fixes are ignored, so the last known location keeps being used.
					if (loc!=null){
						myLoc=loc;
						updateDistanceToSelction();
					}
				}
			});
		} else if (id==R.id.tablist){
			curFrag=new SismosListFragment();
		}

		if (curFrag!=null) {
			curFrag.setOnSismoSel(new OnSismoItemSelected() {
				@Override
				public void onSelect(IPMASismo sismo) {
					if (sismo != null) {
						openSelectionPopup(sismo);
					} else {
						closeSelectionPopup();
					}
				}
			});
			int filter;
			if (tbl_days.getSelectedTabPosition() == 0) {
				filter=IPMASismo.FILTER_LAST24HOURS;
			} else if (tbl_days.getSelectedTabPosition() == 1) {
				filter=IPMASismo.FILTER_LAST7DAYS;
			} else{
				filter=IPMASismo.FILTER_LAST30DAYS;
			}
			curFrag.setFilter(filter);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fr_content, curFrag);
			transaction.commit();
			if (selectedView != -1) {
				findViewById(selectedView).setEnabled(true);
			}
			findViewById(id).setEnabled(false);
			selectedView =id;
		}
	}

	private void openSelectionPopup(final IPMASismo sismo){

		((TextView)ll_selsismo.findViewById(R.id.tv_dh)).setText(
				DateUtils.getRelativeDateTimeString(this,
						sismo.getDatetime().getTime(),
						DateUtils.SECOND_IN_MILLIS,
						DateUtils.YEAR_IN_MILLIS,
						0));
		// -99 or lower means the magnitude is not defined
		if (sismo.getMagnitude()>-99.0f) {
			((TextView) ll_selsismo.findViewById(R.id.tv_magnitude)).setText(String.format(Locale.US, "%.1f", sismo.getMagnitude()));
		} else{
			((TextView) ll_selsismo.findViewById(R.id.tv_magnitude)).setText(R.string.lable_notdefined);
		}
		((TextView)ll_selsismo.findViewById(R.id.tv_ref)).setText(sismo.getRegison());
		((TextView)ll_selsismo.findViewById(R.id.tv_depth)).setText(
				getString(R.string.lable_depth, sismo.getDepth()));
		((TextView)ll_selsismo.findViewById(R.id.tv_source)).setText(
				getString(R.string.lable_source, sismo.getSource()));
		((TextView)ll_selsismo.findViewById(R.id.tv_coords)).setText(
				GGGoogMapUtils.format_corrds_in_degrees(sismo.getLat(), sismo.getLon()));

		// A missing degree is shown as "--".
		if (sismo.getDegree()!=null) {
			((TextView) ll_selsismo.findViewById(R.id.tv_degree)).setText(sismo.getDegree());
		} else{
			((TextView) ll_selsismo.findViewById(R.id.tv_degree)).setText("--");
		}
		Button bt=ll_selsismo.findViewById(R.id.bt_shakemap);
		// INVISIBLE rather than GONE keeps the button row's layout stable. Clearing the listener
		// stops a hidden button from opening a previous quake.
		if (sismo.getShakemapID()!=null) {
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getApplicationContext(), ShakeMapActivity.class)
							.putExtra("extra_smid", sismo.getShakemapID()));
				}
			});
		} else{
			bt.setVisibility(View.INVISIBLE);
			bt.setOnClickListener(null);
		}

		bt=ll_selsismo.findViewById(R.id.bt_sismoquiz);
		// The survey button depends only on the quake having a non-empty ID.
		if (!sismo.getSismoID().equals("")){
			bt.setVisibility(View.VISIBLE);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://survey.ipma.pt/index.php/2019/lang/pt/newtest/Y?")));
				}
			});
		} else{
			bt.setVisibility(View.INVISIBLE);
			bt.setOnClickListener(null);
		}

		bt=ll_selsismo.findViewById(R.id.bt_macrosism);
		// The macroseismic button needs a non-null, non-empty degree. The year is taken from the
		// quake time in the default time zone and passed as a string together with the ID.
		if (sismo.getDegree()!=null){
			if (!sismo.getDegree().equals("")) {
				bt.setVisibility(View.VISIBLE);
				final Calendar cal=Calendar.getInstance(Locale.US);
				cal.setTime(sismo.getDatetime());
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), MacrossismicActivity.class)
								.putExtra(MacrossismicActivity.EXTRA_SISMOID, sismo.getSismoID())
						.putExtra(MacrossismicActivity.EXTRA_YEAR, ""+cal.get(Calendar.YEAR)));
					}
				});
			} else{
				bt.setVisibility(View.INVISIBLE);
				bt.setOnClickListener(null);
			}
		} else{
			bt.setVisibility(View.INVISIBLE);
			bt.setOnClickListener(null);
		}

		// Must be set before the distance refresh, so the distance is computed for this quake and
		// not the previous one.
		sismoOnPopup=sismo;
		updateDistanceToSelction();

		if (ll_selsismo.getVisibility()==View.INVISIBLE){
			ll_selsismo.startAnimation(bottomSwipe);
		}
	}

	private void closeSelectionPopup(){
		// Clearing it stops later location updates from writing a distance for a closed panel.
		sismoOnPopup=null;
		if (ll_selsismo.getVisibility()==View.VISIBLE) {
			ll_selsismo.startAnimation(topSwipe);
		}
	}

	/**
	 * distanceTo returns metres. Values above 1000 are shown divided by 1000 in Km, so 2500
	 * becomes 2.5 Km, and smaller ones in m. A zero distance clears the text. If the location or
	 * the quake is missing, the text is left unchanged.
	 */
	private void updateDistanceToSelction(){
		if (myLoc!=null && sismoOnPopup!=null){
			Location sismoLoc= new Location("mysismo");
			sismoLoc.setLatitude(sismoOnPopup.getLat());
			sismoLoc.setLongitude(sismoOnPopup.getLon());
			float dist=sismoLoc.distanceTo(myLoc);
			if (dist>0) {
				if (dist > 1000) {
					tv_distance.setText(
							getString(R.string.lable_distanceto, dist / 1000, "Km"));
				} else {
					tv_distance.setText(
							getString(R.string.lable_distanceto, dist, "m"));
				}
			}  else{
				tv_distance.setText("");
			}
		}
	}

	/**
	 * Click handler for the bottom tab buttons; the clicked view's ID selects the fragment.
	 */
	public void bottomtabclick(View view){
		buildFrag(view.getId());
	}
}
