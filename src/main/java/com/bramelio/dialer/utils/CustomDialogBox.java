package com.bramelio.dialer.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bramelio.dialer.R;

/**
 * Dialog offering a choice between a local contact and an BrameLio contact, reporting the choice
 * through DialogCallbackInterface.
 */
public class CustomDialogBox extends DialogFragment implements View.OnClickListener{
    // Use this instance of the interface to deliver action events
    protected DialogCallbackInterface mCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The target fragment is kept across a recreate; the callback field is not.
        mCallback = (DialogCallbackInterface) getTargetFragment();
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = this.getActivity().getLayoutInflater(); 
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view
        // itself.
        View promptView = inflater.inflate(R.layout.custom_dialog_box, null);
        Button localContact = (Button) promptView.findViewById(R.id.contact_local);
        Button brameLioContact = (Button) promptView.findViewById(R.id.contact_bramelio);
        // The dialog itself handles both buttons so onClick can route by view id.
        localContact.setOnClickListener(this);
        brameLioContact.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog title
        builder.setView(promptView)
	        .setTitle("Choose contact from")
	        // Set the action buttons
	        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                   // Cancel only dismisses; no callback method is invoked.
	                   public void onClick(DialogInterface dialog, int id) {
	       				CustomDialogBox.this.dismiss();
	                   }
	        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Call this before show(); onClick calls mCallback without a null check. The fragment is also
     * kept as the target fragment, so a recreated dialog still reports to it. If the fragment does
     * not implement the interface, neither changes and the error is only logged.
     */
    public void setCallbackListener(Fragment fragment){
        try {
                // Instantiate the DialogCallbackInterface so we can send events to the host
                mCallback = (DialogCallbackInterface) fragment;
                setTargetFragment(fragment, 0);
            } catch (ClassCastException e) {
                // The fragment doesn't implement the interface, log the error
                Log.e(getActivity().getPackageName(),"You need to implement CustomDialogBox.DialogCallbackInterface in your activity",e);
            }
    }

    @Override
    public void onClick(View v) {
    	// Each branch dismisses the dialog after the callback, so the host receives at most one
    	// selection per dialog.
    	switch (v.getId()) {
			case R.id.contact_local:
				mCallback.selectLocalContact();
				this.dismiss();
				break;
			case R.id.contact_bramelio:
				mCallback.selectBramelioContact();
				this.dismiss();
				break;
			default:
				this.dismiss();
				break;
		}
    }
    
    /**
     * Implemented by the host fragment passed to setCallbackListener.
     */
    public interface DialogCallbackInterface {
        public void selectLocalContact();
        public void selectBramelioContact();
    }
}
