/*
 * Lets the user turn a do-not-disturb option on or off and sends a change to the server through
 * FetchDonorModel. The switch starts from the stored "dnd_status" string, and isChecked tracks it
 * through the change listener. Save sends an update only when the switch differs from the loaded
 * value. Success stores the new value and closes the screen, while failure shows a toast.
 */
package com.telrivan.csr;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.telrivan.csr.model.DonorUpdateListener;
import com.telrivan.csr.model.FetchDonorModel;
import com.telrivan.csr.utils.ProgressWheel;
import com.telrivan.csr.utils.Utils;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        DonorUpdateListener {
    private Switch dndOption;
    private boolean isChecked;
    private boolean mSavedDNDStatus;
    private ProgressWheel progressBar;
    private View blockingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_settings);

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.action_settings);
        }

        initUI();
    }

    private void initUI() {
        dndOption = (Switch) findViewById(R.id.dnd_switch);
        // The listener is attached before setChecked, so restoring true fires onCheckedChanged and
        // sets isChecked. Restoring false fires nothing, and isChecked keeps its default false,
        // which matches.
        dndOption.setOnCheckedChangeListener(this);
        String dndStatus = Utils.getStringPreferences("dnd_status");
        // Boolean.valueOf yields true only for "true" in any letter case; a missing or other value
        // means false.
        mSavedDNDStatus = Boolean.valueOf(dndStatus);
        dndOption.setChecked(mSavedDNDStatus);

        progressBar = (ProgressWheel) findViewById(R.id.progress_bar);
        blockingView = findViewById(R.id.blocking_view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Example: loaded false and the switch turned on makes isChecked true, so the request is sent.
     * Turning it back off before saving sends nothing.
     */
    public void onSaveSettingsClick(View v) {
        if (mSavedDNDStatus != isChecked) { // make the request only when status
            // has been changed.
            showProgressBar();
            FetchDonorModel.getInstance().updateDonor(isChecked, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateDonorSuccess() {
        // The preference is written only after the server confirms, so a failed update leaves the
        // stored status unchanged.
        Utils.saveStringPreferences("dnd_status", Boolean.toString(this.isChecked));
        cancelProgressBar();
        finish();
    }

    @Override
    public void onUpdateDonorFailed() {
        cancelProgressBar();
        Toast.makeText(this, getResources().getString(R.string.failed_response_prompt),
                Toast.LENGTH_SHORT).show();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.spin();
        blockingView.setVisibility(View.VISIBLE);
    }

    private void cancelProgressBar() {
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        blockingView.setVisibility(View.GONE);
    }
}
