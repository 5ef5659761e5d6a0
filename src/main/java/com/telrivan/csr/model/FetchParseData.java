package com.telrivan.csr.model;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * This is used for fetching state and city data from parse server for auto completion
 * autocomplete also provide values based on selection
 * <p/>
 * ie .
 * select bihar from state list , auto complete will provide the cities of bihar.
 * <p/>
 * select maharashtra from state list, auto complete will provide the maharashtra city list
 */
public class FetchParseData
{
    /**
     * Lookup tables for states and cities, read for auto completion.
     */
    private static final String STATE_TABLE_NAME = "State";
    private static final String CITY_TABLE_NAME = "City";
    private static final String TAG = FetchParseData.class.getName();
    private static FetchParseData mInstance = new FetchParseData();

    public static FetchParseData getInstance()
    {
        return mInstance;
    }

    private FetchParseData()
    {

    }

    /**
     * fetch the states of the given country.
     */
    public void fetchState(String countryGeoNameID , final StateFetchListener listener)
    {
        ParseQuery query = new ParseQuery<>(STATE_TABLE_NAME).whereEqualTo("countryId",countryGeoNameID);
        // Lifts the query limit to 1000 rows, so any rows past that are not returned.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                // The listener receives either success or failure, then the list is logged.
                if (e == null )
                {
                    listener.onFetchStateSuccess(list);
                } else
                {
                   listener.onFetchStateFailed(e);
                }

                // The list can be null on error, which is why the loop below checks it.
                Log.d(TAG , "state list = " + list );
                if (list != null)
                {
                    for (ParseObject stateData : list)
                    {
                        Log.d(TAG , "state = " + stateData.get("name") + "  geoId = " + stateData.get("geonameId") );
                    }
                }
            }
        });
    }

    /**
     * fetch the cities of the given state.
     */
    public void fetchCity(String stateGeoNameId , final CityFetchListener listener)
    {
        // Selects the cities whose stateId equals the state's geoname id.
        ParseQuery query = new ParseQuery<>(CITY_TABLE_NAME).whereEqualTo("stateId",stateGeoNameId);
        // Returns at most 1000 cities per state.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                if (e == null )
                {
                    /************* here we are passing city list to callback method onFetchCitySuccess.
                     User of this method has to implement the callback method and has to implement the farther logic based on city list.*****************/
                    listener.onFetchCitySuccess(list);
                } else
                {
                    listener.onFetchCityFailed(e);
                }
            }
        });
    }

}
