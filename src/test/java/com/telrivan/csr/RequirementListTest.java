/*
 * Checks the screen that lists posted blood requests, using requests saved locally through
 * TelriVan.DAO before the activity is built. The first test covers filtering by the donor's
 * country, dropping a duplicate, newest-first order, the location line and a reload after a local
 * broadcast. The second covers the share button with and without an app that accepts plain text.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.PostRequirement;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequirementListTest {

    /**
     * Dates count back from a fixed instant rather than the clock, so order is stable: minutesAgo
     * 60 gives 1765000000000 - 3600000 = 1764996400000, earlier than the 5-minute request at
     * 1764999700000.
     */
    private static void store(String name, String country, long minutesAgo) {
        PostRequirement request = new PostRequirement();
        request.setMessage(name + " needs B+ blood");
        request.setNumber("9000000000");
        request.setRequesterCity("Patna");
        request.setRequesterState("Bihar");
        request.setRequesterCountry(country);
        request.setRequestDate(new Date(1765000000000L - minutesAgo * 60000));
        TelriVan.DAO.save(request);
    }

    /**
     * Reads the message of the row bound at a position; the row must already be laid out, or the
     * holder lookup returns null.
     */
    private static String message(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.notification_message)).getText().toString();
    }

    @Test
    public void listsTheCountrysRequestsOnceNewestFirstAndRefreshes() {
        Utils.saveStringPreferences("donor_country", "India");
        store("Older", "India", 60);
        store("Newer", "India", 5);
        // Storing the same request twice plus one for Nepal checks that the count of two keeps a
        // single copy and only donor_country requests.
        store("Newer", "India", 5);
        store("Elsewhere", "Nepal", 1);
        ActivityPostRequirementList screen = Robolectric.buildActivity(ActivityPostRequirementList.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer needs B+ blood", message(list, 0));
        assertEquals("Older needs B+ blood", message(list, 1));
        assertEquals("Patna, Bihar", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.requester_location)).getText().toString());

        store("Latest", "India", 0);
        // Latest was stored after the screen was built, so only this refresh broadcast can bring
        // the count to three.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("post-request_refresh"));
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Latest needs B+ blood", message(list, 0));
    }

    @Test
    public void sharesToAKnownAppOrSaysThereIsNone() {
        Utils.saveStringPreferences("donor_country", "India");
        store("Asha", "India", 1);
        ActivityPostRequirementList screen = Robolectric.buildActivity(ActivityPostRequirementList.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_list);
        View share = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_share_button);
        share.performClick();
        // With no app registered for plain-text sends, the click must show the chooser error toast
        // instead of starting anything.
        assertEquals(screen.getString(R.string.share_chooser_error), ShadowToast.getTextOfLatestToast());

        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.nonLocalizedLabel = "WhatsApp";
        // Registers an app for the same send intent the button builds, so the next click starts a
        // chooser whose wrapped intent targets that app's package.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
        share.performClick();
        Intent chosen = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", chosen.getComponent().getPackageName());
        // The shared text must start with the message, then the number, then the city and state.
        assertTrue(chosen.getStringExtra(Intent.EXTRA_TEXT).startsWith("Asha needs B+ blood 9000000000, Patna, Bihar"));
    }
}
