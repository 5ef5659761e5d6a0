/*
 * Shows a list of PostRequirement items as RecyclerView rows with the message, a city and state
 * line, the date and a share button. onCreateViewHolder inflates a row and caches its child views
 * in the holder, and onBindViewHolder fills those views for the item at a position. The text to
 * share is stored as the button's tag.
 */
package com.telrivan.csr.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivan.csr.R;
import com.telrivan.csr.TelriVan;
import com.telrivan.csr.vo.PostRequirement;

import java.util.List;

/**
 * Adapter class to show the post requirements in recycler view
 */
public class PostRequirementAdapter extends
		RecyclerView.Adapter<PostRequirementAdapter.PostRequirementViewHolder> {

	/**
	 * Holds the list passed in, by reference; getItemCount calls size() on it, so it must not be
	 * null.
	 */
	private List<PostRequirement> donationRequests;

	public PostRequirementAdapter(List<PostRequirement> donationRequests) {
		this.donationRequests = donationRequests;
	}

	/**
	 * Swaps only the reference, with no notify call, so the caller must call notifyDataSetChanged
	 * or a similar method to redraw.
	 */
	public void setList(List<PostRequirement> donationRequests) {
		this.donationRequests = donationRequests;
	}

	@Override
	public PostRequirementViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View requestView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.post_requiremnt_list_item, viewGroup, false);

		return new PostRequirementViewHolder(requestView);
	}

	@Override
	public void onBindViewHolder(PostRequirementViewHolder requestViewHolder,
			int i) {
		PostRequirement request = donationRequests.get(i);
		// A null entry leaves the recycled row showing whatever the previous item bound to it.
		if (request != null) {
			requestViewHolder.vMessage.setText(request
					.getMessage());
			// The format string takes two arguments, city then state.
			String messageFormat = TelriVan.getAppInstance().getApplicationContext().getResources()
					.getString(R.string.post_requirment_location);
			String location = String.format(messageFormat,
					request.getRequesterCity(),
					request.getRequesterState());
			requestViewHolder.vLocation.setText(location);
			requestViewHolder.vDate.setText(request.getRequestDate().toString());
			// share text is stored on the button for its click handler
			String msg = request.getMessage() + " " + request.getNumber()
					+ ", " + location + "  https://share.example/app";
			requestViewHolder.vShareButton.setTag(msg);
		}
	}

	@Override
	public int getItemCount() {
		return donationRequests.size();
	}

	/**
	 * Looks up the four child views once for each inflated row, so binding does not search the
	 * view tree again.
	 */
	public static class PostRequirementViewHolder extends RecyclerView.ViewHolder {
		protected TextView vMessage;
		protected TextView vLocation;
		protected TextView vDate;
		protected Button vShareButton;

		public PostRequirementViewHolder(View v) {
			super(v);
			vMessage = (TextView) v.findViewById(R.id.notification_message);
			vLocation = (TextView) v.findViewById(R.id.requester_location);
			vDate = (TextView) v.findViewById(R.id.notification_date);
			vShareButton = (Button) v.findViewById(R.id.notification_share_button);
		}
	}

}
