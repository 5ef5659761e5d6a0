package com.telrivan.csr.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivan.csr.R;
import com.telrivan.csr.utils.Utils;
import com.telrivan.csr.vo.Feature;

import java.util.List;

/**
 * Binds Feature items to list rows.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder>
{
    private List<Feature> features;

    public FeatureAdapter(List<Feature> features)
    {
        this.features = features;
    }

    /**
     * used to create view holder for each featured widget.
     *
     */

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.
            from(viewGroup.getContext()).
            inflate(R.layout.feature_list_item, viewGroup, false);
        return new FeatureViewHolder(itemView);
    }

    /**
     * update the all information regarding to featured item at specific position.
     * The feature view holder passed in this method is overriding all the values of views present in list
     */

    @Override
    public void onBindViewHolder(FeatureViewHolder featureViewHolder, int i)
    {
        Feature feature = features.get(i);
        // A null entry leaves the recycled row showing whatever was bound to it before.
        if(feature != null)
        {
            featureViewHolder.vTitle.setText(feature.getTitle());
            featureViewHolder.vDescription.setText(feature.getDescription());
            // Maps the drawable name to a resource id at bind time.
            featureViewHolder.vIcon.setImageResource(Utils.getDrawableImageID(feature.getdrawableImageName()));
        }
    }


    @Override
    public int getItemCount()
    {
        return features.size();
    }


    /**
     * The ViewHolder is used to hold design widgets of features which are used
     * in recycler view for creating the list
     */

    public static class FeatureViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vTitle;
        protected TextView vDescription;
        protected ImageView vIcon;

        public FeatureViewHolder(View v)
        {
            super(v);
            vTitle = (TextView)v.findViewById(R.id.feature_title) ;
            vDescription = (TextView)v.findViewById(R.id.feature_description);
            vIcon = (ImageView)v.findViewById(R.id.feature_icon);
        }
    }
}
