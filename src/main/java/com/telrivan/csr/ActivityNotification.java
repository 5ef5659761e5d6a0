/*
 * Lists stored notifications in a RecyclerView and lets the user call, text or share from each
 * item. init loads the list from Utils once and binds it, then setupNotificationList chooses
 * between the list and an empty-state message. onClick reads the phone number or share text from
 * the tapped button's tag.
 */
package com.telrivan.csr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrivan.csr.model.NotificationAdapter;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Notification;

import java.util.List;

public class ActivityNotification extends AppCompatActivity {

    List<Notification> notificationList;
    RecyclerView notificationListView;
    NotificationAdapter adapter;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.notification);
        }
        init();
    }

    private void init() {
        notificationListView = (RecyclerView) findViewById(R.id.notification_list);
        emptyView = (TextView) findViewById(R.id.empty_notification_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        notificationListView.setLayoutManager(llm);
        notificationList = Utils.getAllNotifications();
        adapter = new NotificationAdapter(notificationList);
        notificationListView.setAdapter(adapter);
        setupNotificationList();
    }

    private void setupNotificationList() {
        // A null list is treated like a non-empty one, so the list view stays visible rather than
        // the empty message.
        if (notificationList != null && notificationList.size() == 0) {
            notificationListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            notificationListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            try {
                if (notificationListView.getAdapter() == null) {
                    notificationListView.setAdapter(adapter);
                } else {
                    // Swapping in the same adapter with true drops the views already recycled and
                    // rebinds every row; any exception from this step is caught and ignored.
                    notificationListView.swapAdapter(adapter, true);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.notification_call_button:
                // The call and SMS buttons carry the phone number as their tag, cast straight to
                // String.
                String number = (String) view.getTag();
                Utils.callPhone(this, number);
                break;

            case R.id.notification_sms_button:
                number = (String) view.getTag();
                // The SMS screen opens with an empty body, so only the recipient is filled in.
                Utils.sendSMS(this, number, "");
                break;

            case R.id.notification_share_button:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "";
                // Without a tag the share text is empty, but the chooser still opens.
                if (view.getTag() != null) {
                    shareBody = view.getTag().toString();
                }
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
        }
    }
}
