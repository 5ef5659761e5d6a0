/*
 * Shows notification messages in a RecyclerView; each row has a message, a date, and call, SMS and
 * share buttons. onCreateViewHolder inflates the row layout and the nested holder finds its views
 * by id. onBindViewHolder copies one Notification into those views and puts the data the buttons
 * need into their tags.
 */
package com.telrivan.csr.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivan.csr.R;
import com.telrivan.csr.vo.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
{
    private List<Notification> notifications;

    public NotificationAdapter(List<Notification> notifications)
    {
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.
            from(viewGroup.getContext()).
            inflate(R.layout.notification_list_item, viewGroup, false);
        return new NotificationViewHolder(itemView);
    }


    /**
     * update the all information regarding to notification item at specific position.
     * The notification view holder passed in this method is overriding all the values of views present in list
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int position)
    {
        Notification notification = notifications.get(position);

        // A notification counts only if it exists and both its message and number are non-null and
        // non-empty. Otherwise nothing is written, and the row's views are left as they were.
        boolean isValidNotification = (notification != null && notification.getMessage() != null && !notification.getMessage().isEmpty() && notification.getNumber() != null && !notification.getNumber().isEmpty());

        if(isValidNotification)
        {
            notificationViewHolder.vMessage.setText(notification.getMessage());
            // The call and SMS buttons both carry the number as their tag.
            notificationViewHolder.vCallButton.setTag(notification.getNumber());
            notificationViewHolder.vSMSButton.setTag(notification.getNumber());
            notificationViewHolder.vDate.setText(notification.getRequestDate());

            // Message and number are joined with no separator. For example, "Need blood " and
            // "12345" give "Need blood 12345", but without the trailing space the two run
            // together.
            String msg = notification.getMessage()+notification.getNumber();
            notificationViewHolder.vShareButton.setTag(msg);
        }
    }

    @Override
    public int getItemCount()
    {
        // The list given to the constructor must be non-null, since its size is read directly.
        return notifications.size();
    }


    /**
     * The ViewHolder is used to hold design widgets of notifications which are used
     * in recycler view for creating the list
     */

    public static class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vMessage;
        protected TextView vDate;
        protected Button vCallButton;
        protected Button vSMSButton;
        protected Button vShareButton;

        public NotificationViewHolder(View v)
        {
            super(v);

            vMessage = (TextView)v.findViewById(R.id.notification_message) ;
            vDate = (TextView)v.findViewById(R.id.notification_date);

            vCallButton = (Button)v.findViewById(R.id.notification_call_button);
            vSMSButton = (Button)v.findViewById(R.id.notification_sms_button);
            vShareButton = (Button)v.findViewById(R.id.notification_share_button);
        }
    }
}
