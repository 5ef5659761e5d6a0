/*
 * Runs donor queries and updates against the Parse "Donor" table through one shared instance, and
 * turns fetched donors into map markers. Every query and save runs in the background and reports
 * through DonorFetchListener or DonorUpdateListener callbacks instead of returning a value.
 * Searches leave out the current user's own record and donors with the DND flag set. Both updates
 * find the current user's record by the object ID saved under "donor_objectid", so that preference
 * must be set before either updateDonor is called.
 */
package com.telrivan.csr.model;

import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.telrivan.csr.R;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Donor;
import com.telrivan.csr.vo.SearchObject;

import java.util.ArrayList;
import java.util.List;

public class FetchDonorModel
{

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static FetchDonorModel mInstance = new FetchDonorModel();
    public final static String TABLE_NAME = "Donor";
    private List<ParseObject> fetchedObjects;

    /*** Don't remove this tag ****/
    private final String TAG = FetchDonorModel.class.getName();

    private FetchDonorModel()
    {

    }

    public static FetchDonorModel getInstance()
    {
        return mInstance;
    }

    /**
     * Matches donors whose city, blood group and state all equal the criteria, so a donor with the
     * right city but a different state is not returned. The list, which may be empty, goes to
     * onFetchDonorSuccess; on an error only onFetchDonorFailed is called. The listener must be
     * non-null, because it is called without a check.
     */
    public void fetchDonorForCity(SearchObject searchCriteria, final DonorFetchListener listener)
    {
        ParseQuery query = new ParseQuery<>(TABLE_NAME);
        query = query.whereEqualTo(Donor.DONOR_CITY, searchCriteria.getCity());
        query = query.whereEqualTo(Donor.DONOR_BLOOD_GROUP, searchCriteria.getBloodGroup());
        query = query.whereEqualTo(Donor.DONOR_STATE, searchCriteria.getState());
        // Leaves out the current user's own record, identified by the object ID saved in
        // preferences.
        query = query.whereNotEqualTo(Donor.DONOR_OBJECT_ID, Utils.getStringPreferences("donor_objectid"));
        // Leaves out donors who have set the do-not-disturb flag.
        query = query.whereNotEqualTo(Donor.DONOR_DND,true);

        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                /************* here we are passing donors list to callback method onFetchDonorSuccess.
                 User of this method has to implement the callback method and has to implement the farther logic based on donors list.*****************/
                if (e == null)
                {
                    listener.onFetchDonorSuccess(list);

                } else
                {
                    Log.d(TABLE_NAME, "Error: " + e.getMessage());
                    listener.onFetchDonorFailed(e);
                }
            }
        });
    }

    /**
     * Filters on blood group and distance only, ignoring city and state. For example, with
     * distanceInKM 10, a donor stored 8 km from the search point is returned and one 12 km away is
     * not.
     */
    public void fetchDonorForNearByLocation(SearchObject searchCriteria, double distanceInKM, final DonorFetchListener listener)
    {
        // The distance is measured from this point, built from the criteria's latitude and
        // longitude.
        ParseGeoPoint userLocation = new ParseGeoPoint(searchCriteria.getLatitude(), searchCriteria.getLongitude());

        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_NAME);
        query = query.whereEqualTo(Donor.DONOR_BLOOD_GROUP, searchCriteria.getBloodGroup());
        query = query.whereWithinKilometers(Donor.DONOR_LOCATION, userLocation, distanceInKM);
        query = query.whereNotEqualTo(Donor.DONOR_OBJECT_ID, Utils.getStringPreferences("donor_objectid"));
        query = query.whereNotEqualTo(Donor.DONOR_DND,true);


        /************* here we are passing donors list to callback method onFetchDonorSuccess.
         User of this method has to implement the callback method and has to implement the farther logic based on donors list.*****************/

        FindCallback<ParseObject> locationCallback = new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                if (e == null)
                {
                    listener.onFetchDonorSuccess(list);
                    // Runs after the listener has returned, so it logs the size of the list the
                    // listener was given.
                    Log.d(TABLE_NAME, " " + list.size());
                } else
                {
                    listener.onFetchDonorFailed(e);
                }
            }
        };
        query.findInBackground(locationCallback);
    }


    public void test()
    {
    }


    /**
     * Builds one marker per donor that has a location. Donors with a null location are skipped, so
     * the result can be shorter than the input. Each marker carries the donor's number as its
     * snippet, the same request text DonorAdapter uses as its title, and the pushpin icon. Every
     * element must be a Donor.
     */
    public List<MarkerOptions> getMarkersList(List<ParseObject> fetchedDonors)
    {
        ArrayList<MarkerOptions> markerList = new ArrayList<MarkerOptions>();

        for (ParseObject parseObject : fetchedDonors)
        {
            Donor donor = (Donor) parseObject;
            MarkerOptions marker = new MarkerOptions();

            if (donor.getLocation() != null)
            {
                LatLng position = new LatLng(donor.getLocation().getLatitude(), donor.getLocation().getLongitude());
                marker.position(position);
                marker.snippet(donor.getNumber());

                String msg = String.format(TelriVan.getAppInstance().getApplicationContext().getResources().getString(R.string.push_msg_format), Utils.getStringPreferences("donor_name"), donor.getBloodGroup());
                marker.title(msg);
                markerList.add(marker);
                // The icon is set after the add but still shows on the marker, because the list
                // holds a reference to this same MarkerOptions object.
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pushpin));
            }
        }

        return markerList;
    }


    /**
     * Finds records whose device ID equals the given value. The list is passed on as it is, so it
     * may be empty or hold more than one record.
     */
    public void getDonor(String deviceID, final DonorFetchListener listener)
    {
        ParseQuery query = new ParseQuery<>(TABLE_NAME);
        query = query.whereEqualTo(Donor.DONOR_DEVICE_ID, deviceID);
        Log.d("STL", "getDonor");

        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                if (e == null)
                {
                    listener.onFetchDonorSuccess(list);
                } else
                {
                    Log.d("STL", "Error: " + e.getMessage());
                    listener.onFetchDonorFailed(e);
                }
            }
        });
    }


    /**
     * Works in two background steps: it fetches the current user's record by its stored object ID,
     * then saves the new DND value. Only after a successful save does it change the push
     * subscription and the local status. Unlike the other overload, a null listener is allowed.
     */
    public void updateDonor(final boolean isDND, final DonorUpdateListener listener)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Donor");

        String objectID = Utils.getStringPreferences("donor_objectid");

        query.getInBackground(objectID, new GetCallback<ParseObject>()
        {
            public void done(final ParseObject donor, ParseException e)
            {
                if (e == null)
                {
                    donor.put(Donor.DONOR_DND, isDND);
                    donor.saveInBackground();

                    donor.saveInBackground(new SaveCallback()
                    {
                        public void done(ParseException e)
                        {
                            if (e == null)
                            {
                                // With DND on, the device leaves the channel named from the
                                // donor's city and blood group and stops getting its pushes; with
                                // DND off, it joins that channel again.
                                if(isDND)
                                {
                                    ParsePush.unsubscribeInBackground(Utils.getPushChannelName(((Donor) donor).getCity(), ((Donor) donor).getBloodGroup()));
                                }else
                                {
                                    ParsePush.subscribeInBackground(Utils.getPushChannelName(((Donor) donor).getCity(), ((Donor) donor).getBloodGroup()));
                                }

                                // Written only after the server save succeeds, so the stored
                                // "true" or "false" matches the server value.
                                Utils.saveStringPreferences("dnd_status", Boolean.toString(isDND));
                                if(listener != null)
                                {
                                    listener.onUpdateDonorSuccess();
                                }
                            }else
                            {
                                if(listener != null)
                                {
                                    listener.onUpdateDonorFailed();
                                }
                            }
                        }
                    });

                }else {
                    Log.e(TAG," error : "+e.getMessage());
                    if(listener != null)
                    {
                        listener.onUpdateDonorFailed();
                    }
                }
            }
        });
    }


    /**
     * Update donor information on parse server based on the unique donor ID stored in
     * the preferences.
     *
     * @param updatedDonor donor which holds all the updated information of donor
     * @param listener     it will inform for success and failed call backs
     */
    public void updateDonor(final Donor updatedDonor, final DonorUpdateListener listener)
    {
        // A null donor returns at once and the listener is never called, so the caller gets no
        // callback.
        if(updatedDonor == null)
        {
            return;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery(TABLE_NAME);
        String objectID = Utils.getStringPreferences("donor_objectid");

        // The listener must be non-null here, since both the success and failure paths call it
        // without a check.
        query.getInBackground(objectID, new GetCallback<ParseObject>()
        {
            public void done(final ParseObject donor, ParseException e)
            {
                if (e == null)
                {
                    Log.i(TAG, Donor.DONOR_EMAIL+":"+updatedDonor.getEmail());
                    Log.i(TAG, Donor.DONOR_NAME+":"+updatedDonor.getName());
                    Log.i(TAG, Donor.DONOR_MOBILE_NUMBER+":"+updatedDonor.getNumber());
                    Log.i(TAG, Donor.DONOR_STATE+":"+updatedDonor.getState());
                    Log.i(TAG, Donor.DONOR_CITY+":"+updatedDonor.getCity());
                    Log.i(TAG, Donor.DONOR_GENDER+":"+updatedDonor.getGender());
                    Log.i(TAG, Donor.DONOR_BLOOD_GROUP+":"+updatedDonor.getBloodGroup());


                    // Overwrites seven fields on the server record (email, name, number, state,
                    // city, gender and blood group) with the values from updatedDonor.
                    donor.put(Donor.DONOR_EMAIL,updatedDonor.getEmail());
                    donor.put(Donor.DONOR_NAME,updatedDonor.getName());
                    donor.put(Donor.DONOR_MOBILE_NUMBER,updatedDonor.getNumber());
                    donor.put(Donor.DONOR_STATE,updatedDonor.getState());
                    donor.put(Donor.DONOR_CITY,updatedDonor.getCity());
                    donor.put(Donor.DONOR_GENDER,updatedDonor.getGender());
                    donor.put(Donor.DONOR_BLOOD_GROUP,updatedDonor.getBloodGroup());

                    donor.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e)
                        {
                            if(e == null)
                            {
                                listener.onUpdateDonorSuccess();
                            }else
                            {
                                Log.e(TAG,"Donor data update failed !!!" + e.getMessage());
                                listener.onUpdateDonorFailed();
                            }
                        }
                    });
                } else
                {
                    // When the record can't be fetched, the user sees a toast before the listener
                    // is told of the failure.
                    Utils.showToast(TelriVan.getAppInstance().getApplicationContext(), TelriVan.getAppInstance().getApplicationContext().getResources().getString(R.string.donor_profile_update_error));
                    Log.e(TAG,"Donor data not found at parse" + e.getMessage());
                    listener.onUpdateDonorFailed();
                }
            }
        });
    }

}
