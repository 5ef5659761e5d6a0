/*
 * Shows a vertical list of app features with a close button, then decides where the user goes next
 * based on how the screen was opened. onCreate sets two launch flags, one from the intent's data
 * URI and one from its "launch_from_menu" extra. init hides the two title messages when the screen
 * was opened from the menu. onBackPressed and onClick read the same flags to open the map screen
 * or the registration screen, or simply finish. Closing after a normal launch also writes the
 * FIRST_LAUNCH preference.
 */
package com.telrivan.csr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrivan.csr.model.FeatureAdapter;
import com.telrivan.csr.utils.Utils;

public class ActivityFeature extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG  = ActivityFeature.class.getName();
    boolean isLaunchFromMenu=false;
    boolean isLaunchFromLink=false;
    FeatureAdapter featureAdapter;
    RecyclerView featureListView;
    Button closeBtn;
    TextView thanksMsgView,noAdsMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extraData=getIntent().getExtras();
        Uri data=getIntent().getData();
        // Only an exact match on the full URI string counts as a link launch; a query string or
        // trailing slash falls into the in-app branch.
        if(data!=null && data.toString().equals("http://donorapp.example/key-features")){
            Log.i(TAG,"Feature screen is called from link http://donorapp.example/key-features");
            isLaunchFromLink=true;
        }else{
            isLaunchFromLink=false;
            Log.i(TAG,"Feature screen is called from app");
            if(extraData!=null) {
                isLaunchFromMenu = extraData.getBoolean("launch_from_menu", false);
            }
            // finish() only schedules the activity to close, so execution continues here and the
            // layout below is still inflated before the splash screen takes over.
            if(!Utils.getBooleanPreference("FIRST_LAUNCH") && !isLaunchFromMenu) {
                Intent spalshIntent = new Intent(this, SplashActivity.class);
                startActivity(spalshIntent);
                finish();
            }
        }
        setContentView(R.layout.activity_feature);
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setTitle(R.string.feature);
        }
        init();
    }

    @Override
    public void onBackPressed() {
        // For a link launch the next screen is started first, and super.onBackPressed then
        // finishes this activity as usual.
        if(isLaunchFromLink){
            if(Utils.isUserRegistered()){
                startMapScreen();
            }else{
                startRegistrationScreen();
            }

        }
        super.onBackPressed();
    }

    private void init(){
        featureListView=(RecyclerView) findViewById(R.id.feature_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        featureListView.setLayoutManager(llm);
        // When no feature list is available the adapter stays null, so the list view gets no
        // adapter and shows nothing.
        if(Utils.getFeatureList()!=null) {
            featureAdapter = new FeatureAdapter(Utils.getFeatureList());
        }
        featureListView.setAdapter(featureAdapter);
        closeBtn=(Button) findViewById(R.id.close);
        closeBtn.setOnClickListener(this);
        thanksMsgView=(TextView) findViewById(R.id.feature_screen_title_1);
        noAdsMsg= (TextView) findViewById(R.id.feature_screen_title_2);
        if(isLaunchFromMenu){
            thanksMsgView.setVisibility(View.GONE);
            noAdsMsg.setVisibility(View.GONE);
        }
    }

    private void startMapScreen() {
        Intent mapIntent=new Intent(this,MapFinderActivity.class);
        startActivity(mapIntent);
    }

    private void startRegistrationScreen() {
        Intent registrationIntent=new Intent(this,ActivityRegistration.class);
        startActivity(registrationIntent);
    }

    @Override
    public void onClick(View v) {
        if(isLaunchFromLink){
            if(Utils.isUserRegistered()){
                startMapScreen();
                finish();
            }else{
                startRegistrationScreen();
                finish();
            }
        }else {
            if (isLaunchFromMenu) {
                finish();
            } else {
                // Closing after a normal app launch goes to the map and stores false under
                // FIRST_LAUNCH, which the check in onCreate reads on later launches.
                startMapScreen();
                Utils.saveBooleanPreference("FIRST_LAUNCH", false);
                finish();
            }
        }
    }
}
