/*
 * Drives the donor search screen, where a Google Map and a donor list sit in a ViewFlipper and
 * search results feed both. init wires the views, purges stale request records, starts fetching
 * posted requirements and opens the city search dialog at once. A confirmed search reaches
 * okBtnClick, which shows a progress overlay and asks FetchDonorModel for donors;
 * onFetchDonorSuccess then stores markers, rebuilds the list adapter and redraws the map. Since
 * the map arrives asynchronously, markersList and requestMarkersList hold markers until onMapReady
 * replays them through updateMap. Request markers load on a background AsyncTask once the
 * requirement fetch succeeds.
 */
package com.telrivan.csr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.telrivan.csr.database.dao.PostRequirementDao;
import com.telrivan.csr.location.LocationService;
import com.telrivan.csr.model.DonorAdapter;
import com.telrivan.csr.model.DonorFetchListener;
import com.telrivan.csr.model.FetchDonorModel;
import com.telrivan.csr.model.FetchPostRequirement;
import com.telrivan.csr.model.FetchPostRequirementListener;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.PostRequirement;
import com.telrivan.csr.vo.SearchObject;

import java.sql.SQLException;
import java.util.List;

public class MapFinderActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener, SearchDialog.OnDialogBtnListener, DonorFetchListener, FetchPostRequirementListener {
	private final String TAG = MapFinderActivity.class.getName();

	private static final int METERS_PER_KILOMETER = 1000;
    /**
     * Child positions in the ViewFlipper: the list is child 0 and the map child 1.
     */
    private static final int MAP_VIEW_INDEX = 1;
    private static final int LIST_VIEW_INDEX = 0;
    private static final float METERS_PER_FEET = .3048f;
    /**
     * Pixel padding given to newLatLngBounds so markers on the edge of the fitted bounds stay
     * clear of the screen edge.
     */
    private static final int MAP_PADDING = 200;
	private static final int LAT_LONG_BOUND_PADDING = 200;
	/**
	 * Fallback camera target used when the stored country yields no LatLng.
	 */
	private static final double DEFAULT_LATITUDE = 23.2500;
	private static final double DEFAULT_LONGITUDE = 80.4167;
	private static final float OFFSET_CALCULATION_ACCURACY = 0.01f;
	private static final double OFFSET_CALCULATION_INIT_DIFF = 1.0;
	private GoogleMap mMap;
	/**
	 * Markers for posted requests; written in the task's doInBackground and read on the UI thread
	 * in onMapReady and onPostExecute.
	 */
	private List<MarkerOptions> requestMarkersList;
	/**
	 * Donor markers from the latest successful search, kept so onMapReady can draw results that
	 * arrived before the map did.
	 */
	private List<MarkerOptions> markersList;
	private float radius;
	private View mOverlay;
	private Button mCityBtn;
	private Button mNearByBtn;
	private RecyclerView recList;
	private List<ParseObject> donorList;
	private DonorAdapter adapter;
	private View emptyView;
	private ProgressBar mProgress;

	private ViewFlipper viewFlipper;
	private LocationService locationservice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.map_layout);		
		
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// getMapAsync calls onMapReady later, so mMap is still null while init runs and during any
		// fetch that finishes first.
		mapFragment.getMapAsync(this);       
		init();
	}


	private void init(){
		mNearByBtn = (Button)this.findViewById(R.id.btn_search_nearby);
		mCityBtn = (Button)this.findViewById(R.id.btn_search_by_city);
		mProgress = (ProgressBar)findViewById(R.id.map_progress);
		mOverlay = findViewById(R.id.overlay);
		
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewflipper);
		emptyView = findViewById(R.id.empty_view);
		recList = (RecyclerView) findViewById(R.id.donorList);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
				
		
		mNearByBtn.setOnClickListener(this);
		mCityBtn.setOnClickListener(this);
		
		

		// Instantiate location service
		locationservice = new LocationService(this);

		//delete stale postrequirement
		try {
			// getDao and deleteStaleRequests share this try, so an SQLException from either also
			// skips the requirement fetch below.
			PostRequirementDao dao = TelriVan.DAO.getDao(PostRequirement.class);
            ///Delete expired blood donation requests
            dao.deleteStaleRequests();
            
            // The fetch reports back through onFetchPostRequirementSuccess or
            // onFetchPostRequirementFailed on this activity.
            FetchPostRequirement postRequirement = FetchPostRequirement.getInstance();
			postRequirement.fetchPostRequirement(this);
            
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// performClick goes through onClick, so the city search dialog opens as soon as the screen
		// is built.
		mCityBtn.performClick();

	}

	

	@Override
	protected void onStart() {

		super.onStart();

		// Connects the location client on every start, before the nearby search checks whether
		// location is available.
		locationservice.connectGpsClient();
	}


	@Override
	protected void onStop() {
		super.onStop();
        // cancel(false) lets a running doInBackground finish but makes AsyncTask skip
        // onPostExecute, so no request markers are drawn after the activity stops.
        if (requestMarkerTask != null && !requestMarkerTask.isCancelled()) {
            // Cancel the task if it wasn't already
            requestMarkerTask.cancel(false);
        }

	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		// Enabling the my-location layer requires location permission at runtime; without it this
		// call throws SecurityException.
		map.setMyLocationEnabled(true);
		map.setOnMarkerClickListener(this);

		// The camera starts on the stored donor_country; when Utils.getLatLng yields null the
		// default point is used instead.
		LatLng location = Utils.getLatLng(Utils.getStringPreferences("donor_country"));

		if (location == null) {
			location = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);

		}

		// A wide fixed zoom; a later donor search replaces it by fitting the camera to the marker
		// bounds.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 4.3f));
		mMap.getUiSettings().setMyLocationButtonEnabled(false);

		// Donors and requests that arrived before the map was ready are drawn now.
		if (markersList != null) {
			updateMap(markersList, true);
		}
		if (requestMarkersList != null) {
			updateMap(requestMarkersList, false);
		}
	}

    /**
     * Synchronous counterpart of DonationReqMarkerTask: loads request markers on the calling
     * thread and draws them without clearing donor markers.
     */
    public void getDonationRequestMarker() {
        
        requestMarkersList = Utils.getRequestMarker();

        if (requestMarkersList != null && requestMarkersList.size() > 0) {
           
            updateMap(requestMarkersList, false);
        }
        
    }


	@Override
	public boolean onMarkerClick(Marker marker) {

		// Request markers carry the fixed title request_marker; any other marker is a donor whose
		// snippet is used as the phone number and whose title as the SMS text.
		if (marker.getTitle().equals("request_marker")) {

			Intent i = new Intent().setClass(this, ActivityPostRequirementList.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivity(i);

		} else {
			showContactDialog(marker.getSnippet(), marker.getTitle());
		}

		// Returning true consumes the click, so the map does not also center on the marker or open
		// its info window.
		return true;
	}

	/**
	 * The positive button sends msg by SMS to number and the negative places a call; the neutral
	 * callback has no body, and no neutral text is set.
	 */
	private void showContactDialog(final String number, final String msg) {
		new MaterialDialog.Builder(this)
		.typeface("Roboto-Medium.ttf", "RobotoCondensed-Regular.ttf")
		.titleColorRes(R.color.dialog_title_color )
		.positiveColorRes(R.color.dialog_positive_color)
		.negativeColorRes(R.color.dialog_negative_color)
		.title(R.string.contact_donor_title)
		.positiveText(R.string.sms)
		.negativeText(R.string.call)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				Utils.sendSMS(MapFinderActivity.this, number, msg);
			}
			@Override
			public void onNegative(MaterialDialog dialog) {
				Utils.callPhone(MapFinderActivity.this, number);
			}
			@Override
			public void onNeutral(MaterialDialog dialog) {

			}
		}).show();
	}




	@Override
	public void onClick(View view) {

		// One handler serves this screen's buttons and the call, SMS and share buttons, which
		// carry their data in view tags: the default tag holds the phone number, donor_msg and
		// donor_share_msg hold texts.
		switch (view.getId()) {
		case R.id.button_request_blood:
			
			startActivity(new Intent(this, PostRequirementActivity.class));
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
			break;
			
		case R.id.button_change_list:
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
            // showNext moves one child past the index just set, so with two children this ends on
            // child 1.
            viewFlipper.setDisplayedChild(LIST_VIEW_INDEX);
            viewFlipper.showNext();

			break;
		case R.id.button_change_map:
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
            viewFlipper.setDisplayedChild(MAP_VIEW_INDEX);
            viewFlipper.showNext();
		case R.id.call_button:
			if (view.getTag() != null) {
				Utils.callPhone(this, view.getTag().toString());
			}
			
			break;
		case R.id.sms_button:
			
			if (view.getTag() != null) {
				// The number comes from the default tag and the message text from the donor_msg
				// tag.
				String message = view.getTag(R.id.donor_msg).toString();
				Utils.sendSMS(this, view.getTag().toString(), message);
			}
			break;

		case R.id.share_button:
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // Falls back to an empty body when the view has no donor_share_msg tag, so the chooser
            // still opens.
            String shareBody = "";
            if (view.getTag(R.id.donor_share_msg) != null) {
                shareBody = view.getTag(R.id.donor_share_msg).toString();
            }

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,  shareBody);
            // createChooser makes the system list share targets on every share instead of reusing
            // a remembered default.
            startActivity(Intent.createChooser(sharingIntent, "Share via"));


			break;

		case R.id.btn_search_nearby:

			// Nearby search needs location turned on; otherwise the user is asked to enable it and
			// no search dialog appears.
			if (locationservice != null) {
				if (locationservice.islocationServiceEnable()) {
					showSearchDialog(SearchDialog.SearchType.NEAR_BY);

				} else {
					Utils.showLocationEnableDialog(this);
				}
			}
			break;

		case R.id.btn_search_by_city:

			showSearchDialog(SearchDialog.SearchType.CITY);

			break;

		default:
			break;
		}

	}



	private void showSearchDialog(SearchDialog.SearchType searchType) {

		// A fresh dialog per click, given this activity, which implements okBtnClick and
		// cancelBtnClick of SearchDialog.OnDialogBtnListener.
		SearchDialog normalDialog = new SearchDialog(this);
		normalDialog.searchBy(searchType);
		normalDialog.createDialog();
		normalDialog.showDialog();
	}

	@Override
	public void okBtnClick(com.telrivan.csr.vo.SearchObject search, SearchDialog.SearchType searchType) {
		// A search without both coordinates shows a warning instead of fetching, whether it is a
		// city or a nearby search.
		if (search.getLongitude() != null && search.getLatitude() != null) {
			// Progress and overlay stay visible until onFetchDonorSuccess or onFetchDonorFailed
			// hides them.
			mProgress.setVisibility(View.VISIBLE);
			mOverlay.setVisibility(View.VISIBLE);
			
			if (searchType.equals(SearchDialog.SearchType.CITY)) {
				addSearchByCityAnalytics(search);
				FetchDonorModel.getInstance().fetchDonorForCity(search,MapFinderActivity.this);
			} else if (searchType.equals(SearchDialog.SearchType.NEAR_BY)) {
				FetchDonorModel.getInstance().fetchDonorForNearByLocation(search,10.0,MapFinderActivity.this);
			}
		} else {
			showLocationWarning();
		}

	}
	@Override
	public void cancelBtnClick() {

	}


	@Override
	public void onFetchDonorSuccess(List<ParseObject> fetchedDonorList) {
		
		// Each success replaces earlier results wholesale: new markers, a new adapter, and a map
		// redraw that clears old markers first.
		donorList = fetchedDonorList;

		markersList = FetchDonorModel.getInstance().getMarkersList(fetchedDonorList);
		adapter = new DonorAdapter(donorList);		
		setupList();

		updateMap(markersList, true);		
		mProgress.setVisibility(View.GONE);
		mOverlay.setVisibility(View.GONE);
		
		// For example, 3 donors formats donor_found_message with 3, while zero donors shows
		// no_donor instead.
		if(fetchedDonorList.size()==0){
			Utils.showToast(this, getResources().getString(R.string.no_donor));                                             
		}else{
			String message = String.format(getResources().getString(R.string.donor_found_message),fetchedDonorList.size());
			Utils.showToast(this, message);
		}
		
		
	}

	@Override
	public void onFetchDonorFailed(ParseException e) {
		
		mProgress.setVisibility(View.GONE);
		mOverlay.setVisibility(View.GONE);
		// The error is shown only while the activity is not finishing, because a fetch can fail
		// after the user has left the screen.
		if(!isFinishing()){
			Utils.ShowParseErrorMsg(this, e);
		}
	}

	/**
	 * Sends a Search event labelled SearchByCity carrying the city and blood group as custom
	 * fields.
	 */
	private void addSearchByCityAnalytics(SearchObject search) {
		Tracker t = TelriVan.getAnalyticsTracker();
		t.setScreenName("Registration");

		t.send(new HitBuilders.EventBuilder().setCategory("TelriVan").setAction("Search").setLabel("SearchByCity").set("City", search.getCity()).set("BloodGroup", search.getBloodGroup()).build());

	}

	private void addSearchNearByAnalytics(SearchObject search) {
		Tracker t = TelriVan.getAnalyticsTracker();
		t.setScreenName("SearchNearBy");

		t.send(new HitBuilders.EventBuilder().setCategory("TelriVan").setAction("Search").setLabel("SearchNearBy").set("Latitude", Double.toString(search.getLatitude())).set("Longitude", Double.toString(search.getLongitude())).set("BloodGroup", search.getBloodGroup()).build());

	}

	/**
	 * With forDonor true the whole map is cleared, request markers included, donors are added and
	 * the camera fits them; with false markers are only added on top and the camera stays put.
	 */
	private void updateMap(List<MarkerOptions> markersList, boolean forDonor) {

		// Before onMapReady the markers wait in their lists; onMapReady draws them.
		if (mMap == null) {
			return;
		}
		if (forDonor) {
			mMap.clear();
		}

		// The bounds grow to cover each added marker; build() throws on a builder with no points,
		// which the size check below avoids.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (MarkerOptions marker : markersList) {
			mMap.addMarker(marker);
			builder.include(marker.getPosition());
		}

		if (markersList.size() > 0) {
			if (forDonor) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), MAP_PADDING);
				mMap.animateCamera(cu);
			}

		}

	}

	private void setupList() {
		// An empty result hides the list and shows emptyView instead.
		if (donorList.size() == 0) {
			recList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			try {
				// The first result sets the adapter; later results swap it in, and true removes
				// and recycles the old item views.
				if (recList.getAdapter() == null) {
					recList.setAdapter(adapter);
				} else {
					recList.swapAdapter(adapter, true);
				}
			} catch (Exception e) {}

		}

	}

	private void showLocationWarning() {
		new MaterialDialog.Builder(this)
		.typeface("Roboto-Medium.ttf", "RobotoCondensed-Regular.ttf")
		.titleColorRes(R.color.dialog_title_color )
		.positiveColorRes(R.color.dialog_positive_color)	
		.title(R.string.app_name)
		.content(R.string.no_location_search_city)
		.positiveText(R.string.ok)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				dialog.dismiss();
				
			}
			@Override
			public void onNegative(MaterialDialog dialog) {

			}
			@Override
			public void onNeutral(MaterialDialog dialog) {

			}
		}).show();		
	}
		
	/**
	 * On the map child, showNext from MAP_VIEW_INDEX wraps to child 0 when the flipper has two
	 * children; on any other child, back asks before exiting.
	 */
	@Override
	public void onBackPressed() {      
        // From the second child go back to the first one, otherwise ask before exiting
        if( viewFlipper.getDisplayedChild() == MAP_VIEW_INDEX ) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
            viewFlipper.setDisplayedChild(MAP_VIEW_INDEX);
            viewFlipper.showNext();
        }
        else {
        	showExitMessage();
        }
    }
	
		
	/**
	 * Built non-cancelable so back presses and outside touches do not dismiss it; Exit finishes
	 * this activity.
	 */
	private void showExitMessage() {
		final MaterialDialog.Builder exitDialog = new MaterialDialog.Builder(this);


		exitDialog.title(R.string.exit);
		exitDialog.titleColor(getResources().getColor(R.color.app_primary));
		
		exitDialog.content(R.string.app_exit_alert);
		exitDialog.positiveText(R.string.exit);
		exitDialog.positiveColor(getResources().getColor(R.color.dialog_positive_color));
		exitDialog.negativeText(R.string.cancel);
		exitDialog.negativeColor(getResources().getColor(R.color.dialog_negative_color));
	    exitDialog.cancelable(false);

		exitDialog.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				MapFinderActivity.this.finish();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				exitDialog.cancelable(true);
			}
		});

		exitDialog.show();
	}

    @Override
    public void onFetchPostRequirementSuccess() {
        // Creates the AsyncTask on first use, keeps it in requestMarkerTask so onStop can cancel
        // it, and starts it.
        if (requestMarkerTask == null) {
            requestMarkerTask = new DonationReqMarkerTask();
        }
        requestMarkerTask.execute("marck request");

        
    }

    @Override
    public void onFetchPostRequirementFailed() {
        
    }
    
    DonationReqMarkerTask requestMarkerTask = null;
    /**
     * Loads request markers in doInBackground and draws them in onPostExecute on the UI thread;
     * the result travels through requestMarkersList, so doInBackground returns null.
     */
    class DonationReqMarkerTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            requestMarkersList = Utils.getRequestMarker();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the map is not ready yet, updateMap returns early and onMapReady draws this list
            // later.
            if (requestMarkersList != null && requestMarkersList.size() > 0) {
                
                updateMap(requestMarkersList, false);
            }            
        }

    }

}
