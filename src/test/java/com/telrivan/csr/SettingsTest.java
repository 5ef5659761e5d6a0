/*
 * Exercises the settings screen's do-not-disturb switch. Saving it must set the donor's DND column
 * on the server, store dnd_status and drop the city and blood group push channel. A save with no
 * change sends nothing, and a failed update keeps the screen open and shows an error toast.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.telrivan.csr.push.TelriVanPush;
import com.telrivan.csr.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the second child of the switch's parent, which these tests treat as the save control,
     * so the layout must keep it at that position.
     */
    private static void save(SettingsActivity settings) {
        ViewGroup form = (ViewGroup) settings.findViewById(R.id.dnd_switch).getParent();
        form.getChildAt(1).performClick();
    }

    @Test
    public void doNotDisturbIsSavedOnParseAndLeavesTheChannel() throws Exception {
        String objectId = Backend.create("Donor", new JSONObject().put("NAME", "Dev").put("CITY", "Shimla").put("BLOODGROUP", "O+"));
        Utils.saveStringPreferences("donor_objectid", objectId);
        // Subscribes the channel first so the test can watch the save remove it.
        TelriVanPush.RegisterForPush("Shimla_Opos");
        Backend.idleUntil(() -> TelriVanPush.isPushChannelRegistered("Shimla_Opos"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.dnd_switch)).setChecked(true);
        save(settings);
        Backend.idleUntil(settings::isFinishing);
        assertTrue(new JSONObject(Backend.call("GET", "classes/Donor/" + objectId, null)).getBoolean("DND"));
        assertEquals("true", Utils.getStringPreferences("dnd_status"));
        Backend.idleUntil(() -> !TelriVanPush.isPushChannelRegistered("Shimla_Opos"));
    }

    @Test
    public void saveWithoutAChangeSendsNothingAndAFailedUpdateSaysSo() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        save(settings);
        // The blocking view staying hidden shows that no request was started.
        assertEquals(View.GONE, settings.findViewById(R.id.blocking_view).getVisibility());

        // An objectId with no server row makes the update fail: the blocking view must show, then
        // hide again with the failure toast, leaving dnd_status empty.
        Utils.saveStringPreferences("donor_objectid", "noSuchDonor");
        ((Switch) settings.findViewById(R.id.dnd_switch)).setChecked(true);
        save(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.blocking_view).getVisibility());
        Backend.idleUntil(() -> settings.getString(R.string.failed_response_prompt).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, settings.findViewById(R.id.blocking_view).getVisibility());
        assertFalse(settings.isFinishing());
        assertEquals("", Utils.getStringPreferences("dnd_status"));
    }
}
