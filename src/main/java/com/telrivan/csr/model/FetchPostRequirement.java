/*
 * Fetches recent donation requests for the user's country from the Parse "DonationRequest" table
 * and hands each one to Parser. It then tells the rest of the app to refresh. Inside the
 * background callback the order is fixed: parse every result, send a local "post-request_refresh"
 * broadcast, then call the listener's success method. So parsing is finished before either the
 * broadcast or the listener runs.
 */
package com.telrivan.csr.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.parser.Parser;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.DonationRequest;

import java.util.Date;
import java.util.List;

public class FetchPostRequirement
{

    private static FetchPostRequirement mInstance = new FetchPostRequirement();
    public final static String TABLE_NAME = "DonationRequest";
    private List<ParseObject> fetchedObjects;

    /*** Don't remove this tag ****/
    private final String TAG = FetchPostRequirement.class.getName();

    private FetchPostRequirement()
    {

    }

    public static FetchPostRequirement getInstance()
    {
        return mInstance;
    }


    public void fetchPostRequirement(final FetchPostRequirementListener listener)
    {
        ParseQuery query = new ParseQuery<>(TABLE_NAME);
        // Only requests created strictly after this date are fetched, and only those whose
        // requester_country equals the value saved under "donor_country".
        Date fetchDate = Utils.getFetchDate();

        query = query.whereGreaterThan("createdAt",fetchDate);
        query = query.whereEqualTo("requester_country", Utils.getStringPreferences("donor_country"));

        query.findInBackground(new FindCallback<ParseObject>()
        {
            @Override
            public void done(List<ParseObject> list, ParseException e)
            {
                Parser parser = new Parser();

                // On error the list is null: no broadcast is sent and the listener is told of the
                // failure.
                if(list != null)
                {
                    for (ParseObject obj : list)
                    {
                        // Each result must be a DonationRequest instance, or the cast throws
                        // ClassCastException.
                        DonationRequest request = (DonationRequest)obj;
                        parser.parsePostRequirement(request);
                    }

                    /**Broadcast intent to inform the post requirement dashboard list to update **/
                    Intent notificationIntent = new Intent("post-request_refresh");
                    // LocalBroadcastManager delivers only inside this app's process, to receivers
                    // registered for the "post-request_refresh" action.
                    LocalBroadcastManager.getInstance(TelriVan.getAppInstance()).sendBroadcast(notificationIntent);

                    // The listener is optional; when it is null the results are still parsed and
                    // the broadcast is still sent.
                    if(listener != null)
                    {
                        listener.onFetchPostRequirementSuccess();
                    }

                }
                else if(listener != null)
                {
                    listener.onFetchPostRequirementFailed();
                }
            }
        });
    }
}
