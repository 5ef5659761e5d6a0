package com.telrivan.csr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows an AlertDialog with a title, message and buttons, and forwards each button click to the
 * host activity.
 */
public class DialogManager extends DialogFragment implements DialogInterface.OnClickListener {
    NoticeDialogListener mListener;
    private String mDialogTitle;
    private String mDialogBody;
    private String mDialogPositiveBtnText = "OK";
    private String mDialogNegativeBtnText = "CANCEL";


    public interface NoticeDialogListener {
        void onDialogBtnClick(int buttonType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * A null positive text keeps the "OK" default, but a null negative text removes the negative
     * button altogether.
     */
    public void setDialogProperty(String title, String msg, String positiveBtntext, String negativeBtntext) {
        mDialogTitle = title;
        mDialogBody = msg;
        if (positiveBtntext != null) {
            mDialogPositiveBtnText = positiveBtntext;

        }
        mDialogNegativeBtnText = negativeBtntext;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("dialog_property", new String[] {mDialogTitle, mDialogBody, mDialogPositiveBtnText, mDialogNegativeBtnText});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated with its activity gets its text back from the saved state.
        if (savedInstanceState != null) {
            String[] property = savedInstanceState.getStringArray("dialog_property");
            setDialogProperty(property[0], property[1], property[2], property[3]);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mDialogTitle);
        builder.setMessage(mDialogBody);
        builder.setPositiveButton(mDialogPositiveBtnText, this);
        // With no negative text, the dialog has only the positive button.
        if (mDialogNegativeBtnText != null) {
            builder.setNegativeButton(mDialogNegativeBtnText, this);

        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonType) {
        // buttonType is the DialogInterface button constant, such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        mListener.onDialogBtnClick(buttonType);
    }

}
