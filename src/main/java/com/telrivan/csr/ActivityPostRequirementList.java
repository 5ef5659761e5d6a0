/*
 * Lists blood donation requests from Utils in a RecyclerView, reusing the notification layout and
 * its view IDs, and lets the user share a request. init binds the list, toggles the empty view and
 * sends an analytics event. A local broadcast named "post-request_refresh" later reloads the same
 * adapter in place. The receiver is registered in onCreate after init, because it uses the adapter
 * and list view that init creates, and it is unregistered in onDestroy. Sharing builds a chooser
 * limited to a few matching apps.
 */
package com.telrivan.csr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrivan.csr.model.PostRequirementAdapter;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.PostRequirement;

import java.util.ArrayList;
import java.util.List;

public class ActivityPostRequirementList extends AppCompatActivity {

    List<PostRequirement> requestList;
    RecyclerView requestListView;
    PostRequirementAdapter adapter;
    TextView emptyView;

    /**
     * Runs on each "post-request_refresh" broadcast while it is registered. It fetches a fresh
     * list, hands it to the existing adapter and rebinds the rows, then reruns the empty-state
     * check, which swaps the adapter once more.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestList = Utils.getAllDonationRequest();
            adapter.setList(requestList);
            adapter.notifyDataSetChanged();
            requestListView.swapAdapter(adapter, true);
            setupRequestList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_notification layout as the notification screen, which is why init
        // looks up notification_list and empty_notification_view.
        setContentView(R.layout.activity_notification);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.blood_requirement);
        }
        init();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("post-request_refresh"));

    }

    private void init() {
        requestListView = (RecyclerView) findViewById(R.id.notification_list);
        emptyView = (TextView) findViewById(R.id.empty_notification_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        requestListView.setLayoutManager(llm);
        requestList = Utils.getAllDonationRequest();
        adapter = new PostRequirementAdapter(requestList);
        requestListView.setAdapter(adapter);
        setupRequestList();
        addPostRequestAnalytics();
    }

    private void setupRequestList() {
        // A null list keeps the list view visible instead of showing the empty message; exceptions
        // from the swap are caught and ignored.
        if (requestList != null && requestList.size() == 0) {
            requestListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            requestListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            try {
                if (requestListView.getAdapter() == null) {
                    requestListView.setAdapter(adapter);
                } else {
                    requestListView.swapAdapter(adapter, true);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notification_share_button:
                onShareClick(view);
                break;
        }
    }

    public void onShareClick(View view) {
        // The text to share comes from the button's tag, or is empty when the button has no tag.
        String shareBody = "";
        if (view.getTag() != null) {
            shareBody = view.getTag().toString();
        }
        Resources resources = getResources();
        PackageManager pm = getPackageManager();
        Intent intentQuery = new Intent(Intent.ACTION_SEND);
        intentQuery.setType("text/plain");
        // Asks the package manager for every activity that accepts a plain-text ACTION_SEND, then
        // keeps only those whose package name contains twitter, facebook, mms or whatsapp.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intentQuery, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each matching share target in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms") || packageName.contains("whatsapp")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Each kept target is addressed explicitly by package and activity name, so the
                // chooser launches that exact app.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");

                if (packageName.contains("twitter")) {
                    // Only a Twitter match gets the "@donorapp " prefix; the other three kinds get
                    // the text unchanged.
                    intent.putExtra(Intent.EXTRA_TEXT, "@donorapp " + shareBody);
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                }

                if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                }
                Log.d("SHARE", " Label : " + ri.loadLabel(pm));
                // LabeledIntent carries the app's own label and icon so the chooser can show them
                // for these explicit intents.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        Log.d("SHARE", " intentList size : " + intentList.size());
        if (intentList.size() > 0) {
            // convert intentList to array
            Intent openInChooser = Intent.createChooser(intentList.remove(0), resources.getString(R.string.share_chooser_text));
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            Log.d("SHARE", " extraIntents length : " + extraIntents.length);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(openInChooser);
        } else {
            // When no installed app matches any of the four names, a toast is shown instead of a
            // chooser.
            Utils.showToast(this, resources.getString(R.string.share_chooser_error));
        }
    }

    private void addPostRequestAnalytics() {
        // Called from init, so it sets the screen name and sends one PostList event each time the
        // activity is created.
        Tracker tracker = TelriVan.getAnalyticsTracker();
        tracker.setScreenName("PostRequirementList");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("TelriVan")
                .setAction("PostList")
                .setLabel("PostRequirementList")
                .build());
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so refresh broadcasts stop
        // reaching the views of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
