/*
 * Shows the macroseismic stations of one earthquake as markers on a map. The quake ID and year
 * arrive as intent extras and are sent to IPMA_API with ACTION_MACROSISMIC. On success, once the
 * map is ready, the XML reply is parsed into one marker per station, and the camera is fitted to
 * them. Tapping a marker shifts the camera and slides up a details panel, and tapping the map
 * slides it down. A failed fetch or parse shows the error panel, whose retry button runs the fetch
 * again.
 */
package pt.pridaria.sismos;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pt.gisgeo.core.gggoogmaps.GGGoogMapFragment;
import pt.gisgeo.core.gggoogmaps.GGGoogMapUtils;
import pt.gisgeo.core.ggutils.GGLogger;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.gisgeo.core.ggutils.server.GGAsyncTaskResult;
import pt.pridaria.sismos.dto.MacrossismicaStation;
import pt.pridaria.sismos.server.IPMA_API;

public class MacrossismicActivity extends AppCompatActivity
{
	public static final String EXTRA_SISMOID="extra_smid";
	public static final String EXTRA_YEAR="extra_year";

	private String sismoID,year;
	private GGGoogMapFragment mapFRAG;
	/**
	 * Bounds of every marker from the last successful parse, or null when it produced one station
	 * or none; the zoom-to-extent button does nothing while this is null.
	 */
	private LatLngBounds _mapbounds;
	private LinearLayout ll_selstaion, ll_error;
	/**
	 * Both animations toggle ll_selstaion's visibility in their start callbacks, and the open and
	 * close methods check that visibility, so the panel must begin INVISIBLE (not GONE) for the
	 * first open to play.
	 */
	private Animation _bottomSwipe, _topSwipe;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_macrossismica);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		sismoID=getIntent().getStringExtra(EXTRA_SISMOID);
		year=getIntent().getStringExtra(EXTRA_YEAR);

		ll_selstaion=findViewById(R.id.ll_selstaion);
		ll_error=findViewById(R.id.ll_error);

		mapFRAG= (GGGoogMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_map);
		if (mapFRAG!=null){
			mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.greystyle));
				}
			});
		}

		// Starts the fetch before the marker and map-click listeners below are registered; the
		// result is drawn through its own map-ready callback, so the order of these steps does not
		// matter.
		update_ui();

		mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Finds the marker's screen point, moves it 100dp lower (200px at density
						// 2.0) and centres the camera there, so the marker sits above the centre
						// and stays clear of the panel that slides up from the bottom.
						Projection projection = googleMap.getProjection();
						Point markerPoint=projection.toScreenLocation(marker.getPosition());
						markerPoint.y=(int)(markerPoint.y+100*getResources().getDisplayMetrics().density);
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(markerPoint)));
						openSelectionPopup((MacrossismicaStation) marker.getTag());
						// Returning true consumes the click, so the map's default marker behaviour
						// of centring on the marker and showing an info window does not override
						// the shifted camera move.
						return true;
					}
				});
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						closeSelectionPopup();
					}
				});

				mapFRAG.setOnZoomMaxEztentClickListenner(new GGGoogMapFragment.OnZoomMaxEztentClickListenner() {
					@Override
					public void onZoomMaxEztentClickListenner() {
						if (_mapbounds!=null){
							// Padding uses integer division: 480 dpi gives 24*3 = 72px, but 200
							// dpi gives 24*1 = 24px, because the fraction is dropped.
							googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(_mapbounds, 24*(getResources().getDisplayMetrics().densityDpi/160)));
						}
					}
				});
			}
		});

		// The error panel is hidden only after a later parse succeeds, so a failed retry leaves it
		// showing.
		findViewById(R.id.bt_tryagain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				update_ui();
			}
		});

		//Animations
		_bottomSwipe= AnimationUtils.loadAnimation(this, R.anim.bottom_swipe_bootom2top);
		_topSwipe=AnimationUtils.loadAnimation(this, R.anim.bootom_swipe_top2bottom);
		_bottomSwipe.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is made visible when the slide-in starts, and the animation is cleared
				// at the end so the view keeps its final layout position.
				ll_selstaion.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_selstaion.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		_topSwipe.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// INVISIBLE is set at the start rather than the end, so the visibility checks in
				// openSelectionPopup see the panel as closed at once, and a marker tap during the
				// slide-out opens it again.
				ll_selstaion.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_selstaion.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the macroseismic XML asynchronously; the result is either drawn on the map or
	 * reported through ll_error.
	 */
	private void update_ui(){
		new IPMA_API(new GGAsyncTaskListener_v2() {
			@Override
			public void updateMessage(String s) {

			}

			@Override
			public void onFinishedTask(final GGAsyncTaskResult result) {
				if (result.getStatus().equals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS)){
					mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							// The task's data is expected to be the raw XML string.
							parse_xml_and_build_map(googleMap, (String) result.getData());
						}
					});
				} else{
					ll_error.setVisibility(View.VISIBLE);
				}
			}
		}, this).execute(IPMA_API.ACTION_MACROSISMIC, sismoID, year);
	}

	/**
	 * Walks macross-data, then earthquake, then mdplist, and adds a marker for each station
	 * element. Any parse, number or missing-attribute failure is logged and shows the error panel;
	 * success hides it.
	 */
	private void parse_xml_and_build_map(GoogleMap googleMap, String xmldata){
		try {
			XmlPullParser xmlPPull= Xml.newPullParser();
			xmlPPull.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xmlPPull.setInput(new StringReader(xmldata));
			// Moves to the root start tag, which parse_level then requires to be macross-data.
			xmlPPull.nextTag();
			// Removes markers from any earlier load, so a retry does not draw duplicates.
			googleMap.clear();
			int nstations=0;
			LatLngBounds.Builder builder =new LatLngBounds.Builder();

			//Find the marcrusismica data
			parse_level(xmlPPull, "macross-data", "earthquake");
			// If earthquake has no mdplist child, parse_level stops at END_DOCUMENT and the
			// require below throws XmlPullParserException.
			parse_level(xmlPPull, "earthquake", "mdplist");

			// look for both intensity mdps (type 1) and station mdps (type 2)
			xmlPPull.require(XmlPullParser.START_TAG, null, "mdplist");
			// This loop, like the inner one, reads to the end of the document rather than to
			// mdplist's end tag. After a stationlist is entered, every later station start tag is
			// read as TYPE_STATION, and other tags are descended into instead of skipped.
			while (xmlPPull.next() != XmlPullParser.END_DOCUMENT) {
				if (xmlPPull.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (xmlPPull.getName().equals("station")){
					parse_staion(MacrossismicaStation.TYPE_MDP, xmlPPull, builder, googleMap);
					nstations++;
				} else if (xmlPPull.getName().equals("stationlist")) {
					xmlPPull.require(XmlPullParser.START_TAG, null, "stationlist");
					while (xmlPPull.next() != XmlPullParser.END_DOCUMENT) {
						if (xmlPPull.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						if (xmlPPull.getName().equals("station")){
							parse_staion(MacrossismicaStation.TYPE_STATION, xmlPPull, builder, googleMap);
							nstations++;
						}
					}
				} else{
					skip(xmlPPull);
				}
			}

			//calculate map bounds and animate the camera.
			if (nstations>1){
				_mapbounds=builder.build();
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(_mapbounds, 24*(getResources().getDisplayMetrics().densityDpi/160)));
			} else{
				_mapbounds=null;
			}

			ll_error.setVisibility(View.GONE);
			// Returning here skips the error display below, which only the catch paths reach.
			return;
		} catch (XmlPullParserException e) {
			GGLogger.log_exception(getClass(), e);
		} catch (IOException e) {
			GGLogger.log_exception(getClass(), e);
		} catch (NumberFormatException e){
			GGLogger.log_exception(getClass(), e);
		} catch (NullPointerException e){
			// A station without its intensity, lat or lon attribute.
			GGLogger.log_exception(getClass(), e);
		}
		ll_error.setVisibility(View.VISIBLE);

	}

	/**
	 * Starting on parenttag's start tag, advances to its first child named childtag and leaves the
	 * parser on that start tag, skipping other subtrees whole. If no such child exists, it returns
	 * with the parser at END_DOCUMENT.
	 */
	private void parse_level(XmlPullParser xmlPPull, String parenttag, String childtag)
			throws IOException, XmlPullParserException {
		xmlPPull.require(XmlPullParser.START_TAG, null, parenttag);
		while (xmlPPull.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPPull.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (xmlPPull.getName().equals(childtag)){
				return;
			} else{
				skip(xmlPPull);
			}
		}
	}

	/**
	 * Reads attributes of the current station start tag without advancing the parser. nobs is
	 * parsed only for TYPE_MDP and is -1 otherwise. A missing numeric attribute makes parseFloat,
	 * parseDouble or parseInt throw.
	 */
	private void parse_staion(int type, XmlPullParser xmlPPull, LatLngBounds.Builder boundsbuilder, GoogleMap googleMap)
			throws NumberFormatException {
		String name, source, netid, commtype;
		double lat, lon;
		float intensity;
		int nobs;

		commtype=xmlPPull.getAttributeValue(null, "commtype");
		netid=xmlPPull.getAttributeValue(null, "netid");
		intensity=Float.parseFloat(xmlPPull.getAttributeValue(null, "intensity"));
		name=xmlPPull.getAttributeValue(null, "name");
		source=xmlPPull.getAttributeValue(null, "source");
		lat=Double.parseDouble(xmlPPull.getAttributeValue(null, "lat"));
		lon=Double.parseDouble(xmlPPull.getAttributeValue(null, "lon"));

		if (type==MacrossismicaStation.TYPE_MDP){
			nobs=Integer.parseInt(xmlPPull.getAttributeValue(null, "nobs"));
		}else{
			nobs=-1;
		}

		MacrossismicaStation station=new MacrossismicaStation(name, source, netid,
				commtype, lat, lon, intensity, type, nobs);

		LatLng mlatlng=new LatLng(station.getLat(), station.getLon());
		boundsbuilder.include(mlatlng);

		// The station is stored as the marker tag, which the marker click listener casts back to
		// open the panel; anchor (0.5, 0.5) centres the icon on the point.
		googleMap.addMarker(new MarkerOptions()
				.position(mlatlng)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromBitmap(station.buildMapIcon(this.getApplicationContext()))))
				.setTag(station);
	}

	/**
	 * Consumes the current element and all its descendants by depth counting: for <a><b/></a>,
	 * depth goes 1, 2, 1, 0, ending on a's end tag. It must be called on a START_TAG.
	 */
	private void skip(XmlPullParser xmlPPull) throws XmlPullParserException, IOException {
		if (xmlPPull.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (xmlPPull.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Refills every field for the tapped station; the observation-count row is shown only for
	 * TYPE_MDP. If the panel is already open, only its text changes and no animation replays.
	 */
	private void openSelectionPopup(MacrossismicaStation station){

		((TextView)ll_selstaion.findViewById(R.id.tv_intensity)).setText(station.getIntensityLabel());
		((TextView)ll_selstaion.findViewById(R.id.tv_name)).setText(station.getName());
		((TextView)ll_selstaion.findViewById(R.id.tv_coords)).setText(
				GGGoogMapUtils.format_corrds_in_degrees(station.getLat(), station.getLon()));
		((TextView)ll_selstaion.findViewById(R.id.tv_source)).setText(
				getString(R.string.lable_source, station.getSource()));
		TextView tv_nobs=ll_selstaion.findViewById(R.id.tv_nobs);
		if (station.getType()==MacrossismicaStation.TYPE_MDP){
			((View)tv_nobs.getParent()).setVisibility(View.VISIBLE);
			tv_nobs.setText(String.format(Locale.getDefault(), "%d", station.getNobs()));
		} else{
			((View)tv_nobs.getParent()).setVisibility(View.GONE);
		}

		if (ll_selstaion.getVisibility()==View.INVISIBLE){
			ll_selstaion.startAnimation(_bottomSwipe);
		}
	}

	/**
	 * Plays the slide-out only when the panel is visible, so map taps while it is closed do
	 * nothing.
	 */
	private void closeSelectionPopup(){
		if (ll_selstaion.getVisibility()==View.VISIBLE) {
			ll_selstaion.startAnimation(_topSwipe);
		}
	}



}
