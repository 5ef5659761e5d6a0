/*
 * Checks Utils helpers one at a time under Robolectric: push channel naming, email validation, the
 * dialog text chosen for each Parse error code, the terms dialog, city geocoding and the shared
 * progress dialog. Dialog checks read the latest dialog from ShadowDialog, so each must follow the
 * call that showed it.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.telrivan.csr.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Shows the error for a code and returns the dialog's title and content joined by a colon and
     * space, matching the expected strings below.
     */
    private static String errorShown(Activity host, int code) {
        Utils.ShowParseErrorMsg(host, new ParseException(code, "raw message"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog.getTitleView().getText() + ": " + dialog.getContentView().getText();
    }

    @Test
    public void pushChannelNamesPairTheCityWithTheBloodGroup() {
        // The city's space is dropped and + becomes pos, so New Delhi with O+ gives NewDelhi_Opos;
        // C+ leaves just the city, space included.
        assertEquals("NewDelhi_Opos", Utils.getPushChannelName("New Delhi", "O+"));
        assertEquals("New Delhi", Utils.getPushChannelName("New Delhi", "C+"));
    }

    @Test
    public void emailsAreValidated() {
        assertTrue(Utils.validateEmail("donor.one@mail.example.org"));
        // A domain with no dot after the at sign is refused.
        assertFalse(Utils.validateEmail("donor@example"));
    }

    @Test
    public void parseErrorsAreExplainedByTheirCode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 1 gets the server message, TIMEOUT and CONNECTION_FAILED get the request-limit
        // message while a network is up, and OBJECT_NOT_FOUND shows the exception's own text.
        assertEquals("Error: " + host.getString(R.string.server_error_message), errorShown(host, 1));
        assertEquals("Error: " + host.getString(R.string.request_limit_exceeded_error_message), errorShown(host, ParseException.TIMEOUT));
        assertEquals("Error: raw message", errorShown(host, ParseException.OBJECT_NOT_FOUND));
        assertEquals("Error: " + host.getString(R.string.request_limit_exceeded_error_message), errorShown(host, ParseException.CONNECTION_FAILED));
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once no network is active, the same CONNECTION_FAILED code gets the network error title
        // and message instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(host.getString(R.string.nw_error) + ": " + host.getString(R.string.nw_error_message),
                errorShown(host, ParseException.CONNECTION_FAILED));
    }

    @Test
    public void theTermsOpenFromTheBundledPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showCustomView(host);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) dialog.getCustomView().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/terms.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aCityIsPlacedByTheDeviceGeocoder() {
        // Seeds the device geocoder with one city; a name it does not know, such as Atlantis, must
        // give null rather than a point.
        DeviceGeocoder.PLACES.put("Surat", new double[] {21.17, 72.83});
        LatLng surat = Utils.getLatLngForCityName("Surat");
        assertEquals(21.17, surat.latitude, 1e-9);
        assertEquals(72.83, surat.longitude, 1e-9);
        assertNull(Utils.getLatLngForCityName("Atlantis"));
    }

    @Test
    public void theAppWideProgressDialogShowsAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showProgressBar(host, R.string.request_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must belong to the host passed in; dismissProgressBar takes no activity, yet
        // must still close it.
        assertSame(host, dialog.getOwnerActivity());
        Utils.dismissProgressBar();
        assertFalse(dialog.isShowing());
    }
}
