package com.telrivan.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrivan.csr.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeatureScreenTest {

    @Test
    public void firstLaunchListsFeaturesAndCloseOpensTheMap() {
        ActivityController<ActivityFeature> controller = Robolectric.buildActivity(ActivityFeature.class).setup();
        ActivityFeature activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feature_list);
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Find donors by city", ((TextView) row.itemView.findViewById(R.id.feature_title)).getText().toString());

        activity.findViewById(R.id.close).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFinderActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Utils.getBooleanPreference("FIRST_LAUNCH"));
    }
}
