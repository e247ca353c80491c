/*
 * Shows the queried sismos as markers on a child map fragment and highlights a selected one with a
 * pulsing circle. loadFromLayout sets the map style and wires the region buttons and the
 * full-extent action. buildContent redraws every marker from the current cursor on each build and
 * registers the marker and map click handlers on the first build only. Tapping a marker starts a
 * looping ValueAnimator whose updates draw a growing circle marker. selectedPOS and selectedMagn
 * remember the selection, so onResume can restart the pulse after onPause stops it.
 */
package pt.pridaria.sismos.frags;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import pt.gisgeo.core.gggoogmaps.GGGoogMapFragment;
import pt.pridaria.sismos.R;
import pt.pridaria.sismos.dto.IPMASismo;

public class SismosMapFragment extends SismosGenericFragment {

    private GGGoogMapFragment mapFRAG;
    /**
     * Read only while the view is built, so setOnmylocchanged must be called before onCreateView
     * for the listener to reach the map.
     */
    private GGGoogMapFragment.OnMyLocationChangedListenner _onmylocchanged;
    /**
     * Separate marker used only for the pulse; it is removed and nulled whenever the animation
     * stops, and the next animation frame creates it again.
     */
    private Marker _animatedSeltedMarker;
    private ValueAnimator animator;
    /**
     * Last selected position and magnitude; they survive onPause so onResume can restart the
     * pulse, and only a tap on empty map clears the position.
     */
    private LatLng selectedPOS;
    private float selectedMagn;


    @Override
    protected View loadFromLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.fragment_sismmap,container,false);
        mapFRAG =  (GGGoogMapFragment)getChildFragmentManager().findFragmentById(R.id.f_map);
        if(mapFRAG!=null) {
            // Applies the raw greystyle map style once the map is available.
            mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ctx, R.raw.greystyle));
                }
            });
            mapFRAG.setOnMyLocationChangedListenner(_onmylocchanged);
            mapFRAG.setAllowBaseMapTypeNone(false);
        }

        // Each of the three region buttons animates the camera to fit a fixed two-corner bounding
        // box with 2 px padding. The work goes through onMapReadyCallback, which supplies the
        // GoogleMap.
        ret.findViewById(R.id.ib_ptcont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds(
                                new LatLngBounds.Builder()
                                        .include(new LatLng(36.003231,-3.010085))
                                        .include(new LatLng(43.507427,-11.030104))
                                        .build()
                                ,2));
                    }
                });
            }
        });
        ret.findViewById(R.id.ib_arqacores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                new LatLngBounds.Builder()
                                        .include(new LatLng(40.085113,-32.431471))
                                        .include(new LatLng(36.092058,-23.444655))
                                        .build()
                                ,2));
                    }
                });
            }
        });
        ret.findViewById(R.id.ib_arqmad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                new LatLngBounds.Builder()
                                        .include(new LatLng(33.489529,-17.693312))
                                        .include(new LatLng(32.127595,-15.726760))
                                        .build()
                                ,2));
                    }
                });
            }
        });

        // The full-extent action centres on a fixed point at zoom 0, the widest level; this is the
        // same view buildContent uses for the initial camera.
        mapFRAG.setOnZoomMaxEztentClickListenner(new GGGoogMapFragment.OnZoomMaxEztentClickListenner() {
            @Override
            public void onZoomMaxEztentClickListenner() {
                mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.350680,-30.717776),0));
                    }
                });
            }
        });

        return ret;
    }

    @Override
    protected void buildContent(final boolean firstBuild) {

        // Any pulse from the previous build is stopped and its marker removed before the markers
        // are redrawn.
        stopSeletAnimation();

        // Each build makes a new animator whose value runs from 0 to 1.5 over 1500 ms. It has no
        // update listener until startSeletAnimation adds one, so it draws nothing until a marker
        // is selected.
        animator  = ValueAnimator.ofFloat(0, 1.5f);
        animator.setDuration(1500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // loop the selection pulse
                SismosMapFragment.this.animator.start();
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // clear removes every marker, so each build shows only the rows of the current
                // cursor.
                googleMap.clear();
                // moveToNext walks forward from the cursor's current position; a fresh cursor
                // starts before the first row, so every row is visited once.
                while (sismos.moveToNext()) {
                    // Columns 2 and 3 are read as latitude and longitude. The IPMASismo built from
                    // the same row is stored as the marker tag for the click handler.
                    LatLng pos = new LatLng(sismos.getDouble(2), sismos.getDouble(3));
                    IPMASismo sismo = new IPMASismo(sismos);
                    googleMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .anchor(0.5f,0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(sismo.buildMapIcon(ctx)))
                    ).setTag(sismo);
                }

                // Listeners and the starting camera are set only on the first build, so a filter
                // change keeps the user's current view.
                if (firstBuild) {
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            Projection projection = googleMap.getProjection();
                            Point p= projection.toScreenLocation(marker.getPosition());
                            // Moves the target point 100 dp down the screen, for example 300 px at
                            // density 3. After the camera centres on that point, the tapped marker
                            // sits 100 dp above the centre of the map.
                            p.y += ctx.getResources().getDisplayMetrics().density *100;
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(p)));
                            IPMASismo sismo =(IPMASismo) marker.getTag();
                            if( sismo != null){
                                startSeletAnimation(marker.getPosition(),sismo.getMagnitude());
                                if(_onSismoSel !=null) _onSismoSel.onSelect(sismo);
                            }
                           // Returning true consumes the tap, so the map's default marker
                           // behaviour (centring and the info window) does not run, and the custom
                           // camera move above stands.
                           return true;
                        }
                    });

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // A tap on empty map clears the selection and reports it to the
                            // callback as null.
                            stopSeletAnimation();
                            selectedPOS = null;
                            if(_onSismoSel !=null) _onSismoSel.onSelect(null);
                        }
                    });
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.350680,-30.717776),0));
                }
            }
        });

    }

    @Override
    public void onPause() {
        // Stops the pulse but keeps selectedPOS, so onResume can restore it.
        super.onPause();
        stopSeletAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(selectedPOS !=null) startSeletAnimation(selectedPOS,selectedMagn);
    }

    public SismosMapFragment setOnmylocchanged(GGGoogMapFragment.OnMyLocationChangedListenner _onmylocchanged) {
        this._onmylocchanged = _onmylocchanged;
        return  this;
    }

    /**
     * Drops the update listeners, cancels the animator and removes the pulse marker; nulling the
     * marker makes the next start create a new one.
     */
    public  void stopSeletAnimation(){
        if(animator !=null){
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        if(_animatedSeltedMarker !=null){
            _animatedSeltedMarker.remove();
            _animatedSeltedMarker =null;
        }
    }

    /**
     * Records the selection first, so it is remembered even when no animator exists yet. Old
     * update listeners are removed before a new one is added, so only one pulse follows the new
     * position.
     */
    private void startSeletAnimation(final LatLng pos,float magn) {
        selectedPOS =pos;
        selectedMagn = magn;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float scale = (float) valueAnimator.getAnimatedValue();
                    // The first frame creates the circle marker through the map callback at the
                    // current scale. Later frames move it and redraw its icon for the new scale,
                    // for example 0.75 halfway through a run.
                    if (_animatedSeltedMarker == null) {
                        mapFRAG.onMapReadyCallback(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                _animatedSeltedMarker = googleMap.addMarker(new MarkerOptions()
                                        .position(pos)
                                        .anchor(0.5f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(IPMASismo.buildMapCircle(ctx,selectedMagn, scale)))
                                );
                            }
                        });
                    } else {
                        _animatedSeltedMarker.setPosition(pos);
                        _animatedSeltedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(IPMASismo.buildMapCircle(ctx,selectedMagn, scale)));
                    }
                }
            });
            animator.start();
        }
    }

}
