/*
 * Tests DialogManager inside a FragmentActivity host that records each button callback. It checks
 * that the message and buttons appear, that a null negative label hides that button, and that
 * clicks reach the host in order. It also checks that the title, message and labels survive
 * recreation of the host.
 */
package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    /** A screen that shows a DialogManager, as the dialog's callers do. */
    public static class Host extends FragmentActivity implements DialogManager.NoticeDialogListener {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public void onDialogBtnClick(int buttonType) {
            clicks.add(buttonType);
        }
    }

    /**
     * Passes null for the positive label, which the first test shows appears as OK. Executing
     * pending transactions makes the dialog exist before the latest one is fetched.
     */
    private static AlertDialog show(Host host, String negative) {
        DialogManager dialog = new DialogManager();
        dialog.setDialogProperty("Blood needed", "Call the requester?", null, negative);
        dialog.show(host.getSupportFragmentManager(), "notice");
        host.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsItsTextAndHandsEachClickToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = show(host, "Later");
        assertEquals("Call the requester?", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click can reach the host through the main looper, so the test waits for it instead
        // of checking at once.
        Backend.idleUntil(() -> !host.clicks.isEmpty());
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), host.clicks);

        // This second dialog has no negative label. The clicks list already holds one entry, so
        // the wait below looks for two.
        AlertDialog single = show(host, null);
        assertEquals(android.view.View.GONE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> host.clicks.size() == 2);
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), host.clicks);
    }

    @Test
    public void itsTextIsKeptWhenTheHostIsRecreated() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        show(controller.get(), "Later");
        // Recreation destroys the dialog and lets the fragment manager restore the fragment, so
        // the dialog checked below is the rebuilt one.
        controller.recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Blood needed", shadowOf(dialog).getTitle().toString());
        assertEquals("Call the requester?", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
