/*
 * Holds the views of one donor row, looked up once by id when the holder is built: name and
 * location text, a blood group image, and call and SMS buttons. An id missing from the layout
 * leaves its field null.
 */
package com.telrivan.csr.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivan.csr.R;

public class DonorViewHolder extends RecyclerView.ViewHolder
{
    protected TextView vName;
    protected TextView vLocation;
    protected Button vCallButton;
    protected Button vSMSButton;
    protected ImageView vBloodGroupImage;

    public DonorViewHolder(View v)
    {
        super(v);
        vName = (TextView)v.findViewById(R.id.txtName);
        vLocation = (TextView) v.findViewById(R.id.txtLocation);
        vBloodGroupImage = (ImageView) v.findViewById(R.id.image);
        vCallButton = (Button)v.findViewById(R.id.call_button);
        vSMSButton = (Button)v.findViewById(R.id.sms_button);
    }
}
