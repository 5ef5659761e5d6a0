/*
 * Covers how notifications reach the user: a message push delivered as a broadcast is stored and
 * posted to the status bar, a push with a type field triggers a fetch of donation requests
 * instead, and ActivityNotification lists stored notifications or shows its empty view. push
 * mimics Parse delivery by broadcasting ACTION_PUSH_RECEIVE to the app's own package with the
 * payload string as the com.parse.Data extra, then waits on Backend.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParsePushBroadcastReceiver;
import com.telrivan.csr.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static void push(Object data) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        Backend.idleUntil(() -> true);
    }

    @Test
    public void theScreenShowsStoredNotificationsOrTheEmptyView() throws Exception {
        // With nothing stored, the empty view shows and the list is hidden.
        ActivityNotification empty = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_notification_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.notification_list).getVisibility());

        Utils.storeNotification(new JSONObject().put("message", "Ravi needs O- blood").put("number", "9811111111").put("date", "12/01/26 10:00:00"));
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ravi needs O- blood", ((TextView) row.findViewById(R.id.notification_message)).getText().toString());
        row.findViewById(R.id.notification_share_button).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message immediately followed by the number, with no separator.
        assertEquals("Ravi needs O- blood9811111111", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aMessagePushIsStoredAndNotifiedWhileATypedPushRefreshesRequirements() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        push(new JSONObject().put("message", "Meena needs A+ blood").put("number", "9822222222").put("date", "12/01/26 11:00:00"));
        assertEquals(1, Utils.getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Meena needs A+ blood", shadowOf(posted).getContentText().toString());
        // The posted notification's content intent opens ActivityNotification.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ActivityNotification.class.getName(), opens.getComponent().getClassName());
        // A payload that is not JSON stores nothing, leaving the count at 1.
        push("not json");
        assertEquals(1, Utils.getAllNotifications().size());

        Utils.saveStringPreferences("donor_country", "Nepal");
        Backend.create("DonationRequest", new JSONObject().put("requester_name", "Hari").put("requester_number", "9800000000")
                .put("requester_country", "Nepal").put("requester_city", "Pokhara").put("required_blood_group", "B-"));
        // A push whose type is post_request carries no message; it refreshes requests from the
        // server, so the Nepal request is stored because donor_country is Nepal, while neither
        // notification count grows.
        push(new JSONObject().put("type", "post_request"));
        Backend.idleUntil(() -> Utils.getAllDonationRequest().size() == 1);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, Utils.getAllNotifications().size());
        assertTrue(Utils.getAllDonationRequest().get(0).getMessage().startsWith("Hari"));
    }
}
