/*
 * Shows donor records in a RecyclerView, one inflated row per record. onCreateViewHolder inflates
 * the row and the nested holder looks up its views once. onBindViewHolder fills the text and
 * stores what the call, SMS and share buttons need as view tags on those buttons.
 */
package com.telrivan.csr.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseObject;
import com.telrivan.csr.R;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Donor;

import java.util.List;

public class DonorAdapter extends RecyclerView.Adapter<DonorAdapter.DonorViewHolder>
{
    private List<ParseObject> donorList;

    public DonorAdapter(List<ParseObject> donorList)
    {
        this.donorList = donorList;
    }

    @Override
    public int getItemCount()
    {
        // The list given to the constructor must be non-null, since its size is read directly.
        return donorList.size();
    }


    @Override
    public void onBindViewHolder(DonorViewHolder donorViewHolder, int i)
    {
        // Each list element must be a Donor instance, or the cast throws ClassCastException.
        Donor donor = (Donor)donorList.get(i);
        donorViewHolder.vName.setText(donor.getName());
        donorViewHolder.vLocation.setText(donor.getCity());
        // The call and SMS buttons both carry the donor's number as their plain tag.
        donorViewHolder.vSMSButton.setTag(donor.getNumber());
        donorViewHolder.vCallButton.setTag(donor.getNumber());

        // Filled with the user's own name stored under "donor_name" and this donor's blood group;
        // it goes on the SMS button under the key R.id.donor_msg, which is kept apart from the
        // plain tag that holds the number.
        String msg = String.format(TelriVan.getAppInstance().getApplicationContext().getResources().getString(R.string.push_msg_format), Utils.getStringPreferences("donor_name"), donor.getBloodGroup());
        String appLink = "http://m.appqr.mobi/appqr?qr=1&androidmarket=goo.gl/ZL5hna&appstore=https://goo.gl/vsdGCr&wp=https://goo.gl/M5phRZ";
        // Arguments go in the order name, number, blood group, city, link, and must match the
        // placeholder order in donor_share_msg_format.
        String donorShareMsg = String.format(TelriVan.getAppInstance().getApplicationContext().getResources().getString(R.string.donor_share_msg_format),donor.getName(),donor.getNumber(),donor.getBloodGroup(),donor.getCity(),appLink);

        donorViewHolder.vSMSButton.setTag(R.id.donor_msg,msg);
        // The share button gets only this keyed tag and no plain tag.
        donorViewHolder.vShareButton.setTag(R.id.donor_share_msg,donorShareMsg);
    }

    @Override
    public DonorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.
            from(viewGroup.getContext()).
            inflate(R.layout.donor_list_item_layout, viewGroup, false);
        return new DonorViewHolder(itemView);
    }


    public static class DonorViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vName;
        protected TextView vLocation;
        protected Button vCallButton;
        protected Button vSMSButton;
        protected Button vShareButton;

        public DonorViewHolder(View v)
        {
            super(v);
            vName = (TextView)v.findViewById(R.id.txtName);
            vLocation = (TextView) v.findViewById(R.id.txtLocation);
            vCallButton = (Button)v.findViewById(R.id.call_button);
            vSMSButton = (Button)v.findViewById(R.id.sms_button);
            vShareButton = (Button)v.findViewById(R.id.share_button);
        }
    }
}
