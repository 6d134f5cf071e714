/*
 * Shows a form that adds a new contact to the remote contact service or edits an existing one,
 * depending on the request type given at construction. The form is filled in from an optional
 * BrameLioContact. It takes over the activity's shared save button. On click, it checks the
 * required fields and builds a GET URL carrying the stored account credentials and the
 * percent-encoded field values. It then runs that URL through FetchFromURL behind a blocking
 * progress dialog. When the request completes, it asks BrameLioContactsActivity to reload the
 * contact list and shows a toast.
 */
package com.bramelio.dialer.contacts;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.favorites.utils.BrameLioContact;
import com.bramelio.dialer.utils.FetchFromURL;

public class AddBramelioContactFragment extends Fragment implements View.OnClickListener,FetchFromURL.FetchFromUrlCallbackInterface{

    private   final static String TAG = AddBramelioContactFragment.class.getSimpleName() + "_Dev";
    /**
     * Request URL built in onClick and handed to FetchFromURL.execute.
     */
    String url;
    /**
     * Either BrameLioContactsActivity.ADD_NEW_CONTACT or UPDATE_CONTACT; it selects the endpoint
     * and button label and is echoed back as the request id in onRequestCompleted.
     */
    private int type;
    /**
     * Prefill values copied from the contact being edited; of these only serverID survives a
     * recreation through the saved state, the rest are only read by setData.
     */
    private String fname,lname,emailID,mobileNumber,serverID;

    private EditText firstName,lastName,email,phone;

    private BrameLioContactsActivity bramelioContactsActivity;

    private ProgressDialog progressDialog;

    private Uri uri;

    /**
     * Used when the framework recreates the fragment; type and serverID then come back from
     * savedInstanceState in onCreateView.
     */
    public AddBramelioContactFragment(){
    }

    public AddBramelioContactFragment(int contactRequest){
        type=contactRequest;
    }

    /**
     * A null contact leaves every prefill field null, so setData leaves all inputs empty.
     */
    public AddBramelioContactFragment(BrameLioContact theContactUserDetails,int contactRequest){
        this(contactRequest);
        if (theContactUserDetails!=null) {
            fname=theContactUserDetails.getFirstName();
            lname=theContactUserDetails.getLastName();
            emailID=theContactUserDetails.getEmail();
            mobileNumber=theContactUserDetails.getNumber();
            serverID=theContactUserDetails.getServerID();
        }
    }

    /**
     * Account name and password come from the app preferences and are sent as query parameters
     * with each request.
     */
    private String getUser() {
        return LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key);
    }
    private String getPass() {
        return LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_new_contact, container, false);
        // The framework recreates fragments through the no-argument constructor, so the request
        // type and the server id must be restored here or an edit would lose its target record.
        if (savedInstanceState!=null) {
            type=savedInstanceState.getInt("type");
            serverID=savedInstanceState.getString("serverID");
        }
        bramelioContactsActivity=(BrameLioContactsActivity) getActivity();

        firstName=(EditText) rootView.findViewById(R.id.contact_first_name);
        lastName=(EditText) rootView.findViewById(R.id.contact_last_name);
        email=(EditText) rootView.findViewById(R.id.contact_email);
        phone=(EditText) rootView.findViewById(R.id.contact_mobile_number);
        // Must run after the EditText lookups above, since it writes into those views.
        setData();
        progressDialog=new ProgressDialog(bramelioContactsActivity);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("Wait...");
        // The button belongs to the activity layout, not rootView, and BramelioContactsFragment
        // uses the same button, so this fragment overwrites its label and click listener.
        Button  saveContact=(Button)bramelioContactsActivity.findViewById(R.id.add_bramelio_contact);
        if (type==BrameLioContactsActivity.ADD_NEW_CONTACT) {
            saveContact.setText("Save");
        } else if(type==BrameLioContactsActivity.UPDATE_CONTACT){
            saveContact.setText("Update");
        }
        saveContact.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type",type);
        outState.putString("serverID",serverID);
    }

    private void setData() {
        if (fname!=null) firstName.setText(fname);
        if (lname!=null) lastName.setText(lname);
        if (emailID!=null) email.setText(emailID);
        if (mobileNumber!=null) phone.setText(mobileNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_bramelio_contact:

                // First name, last name and phone must be non-blank; email may be empty.
                if (validateFields()) {
                    if(type==BrameLioContactsActivity.ADD_NEW_CONTACT) {
                        progressDialog.setMessage("Wait! while adding contact..");
                        // Each value goes through Uri.encode, so for example "Ann Marie" is sent
                        // as Ann%20Marie and an '&' inside a field cannot start a new parameter.
                        url = "https://www.contacts-service.example/api/ebook-add.php?key=YOUR_API_KEY&username="
                                + Uri.encode(getUser()) + "&passwd=" + Uri.encode(getPass()) + "&firstname=" +
                                Uri.encode(firstName.getText().toString().trim())
                                + "&lastname=" +
                                Uri.encode(lastName.getText().toString().trim()) + "&email=" +
                                Uri.encode(email.getText().toString().trim()) + "&phone=" +
                                Uri.encode(phone.getText().toString().trim());
                    }else if (type==BrameLioContactsActivity.UPDATE_CONTACT){
                        progressDialog.setMessage("Wait! while updating contact..");
                        // Same parameters as the add request plus id, which tells the service
                        // which stored record to change.
                        url = "https://www.contacts-service.example/api/ebook-edit.php?key=YOUR_API_KEY&username="
                                + Uri.encode(getUser()) + "&passwd=" + Uri.encode(getPass()) + "&id=" +Uri.encode(serverID)+
                                "&firstname=" +
                                Uri.encode(firstName.getText().toString().trim())
                                + "&lastname=" +
                                Uri.encode(lastName.getText().toString().trim()) + "&email=" +
                                Uri.encode(email.getText().toString().trim()) + "&phone=" +
                                Uri.encode(phone.getText().toString().trim());
                    }
                    // The type is passed as the request id so onRequestCompleted can tell an add
                    // from an update.
                    FetchFromURL fetchData = new FetchFromURL(this, type);
                    // The dialog is non-cancelable, so it blocks the form until onRequestCompleted
                    // dismisses it.
                    progressDialog.show();
                    fetchData.execute(url);
                } else {
                    showTips("Invalid input data");
                }
                break;
            default:
                Log.e(getActivity().getPackageName()+"_Dev","Unknown view",new UnsupportedOperationException("can't find view"));
                break;
        }
    }

    @Override
    public void onRequestCompleted(String s,int id) {

        if(progressDialog!=null&& progressDialog.isShowing())progressDialog.dismiss();

        // A null result means no response; any non-null body, even an empty one, is treated as
        // success.
        if (s!=null) {

            switch (id) {

                case BrameLioContactsActivity.ADD_NEW_CONTACT:
                    // Replaces this form with a fresh list fragment, which refetches the list in
                    // its onResume so the change shows up.
                    bramelioContactsActivity.loadBramelioContactsFragment();
                    showTips("Added Successfully");
                    break;

                case BrameLioContactsActivity.UPDATE_CONTACT:
                    bramelioContactsActivity.loadBramelioContactsFragment();
                    showTips("Contact updated successfully");
                    break;

                default:
                    Log.e(getActivity().getPackageName(),
                            "can't find id",new UnsupportedOperationException("unsupported operation"));
                    break;
            }

        } else {

            showTips("Server not responding");
        }
    }

    private boolean validateFields(){
        //first name, last name and phone are mandatory
        return validateEditText(firstName) && validateEditText(lastName) && validateEditText(phone);
    }

    private boolean validateEditText(EditText input){
        // Whitespace-only input counts as empty: "  " trims to length 0 and fails.
        return input.getText().toString().trim().length()>0;
    }

    private void showTips(final String message){

        // Posted to a Handler on the calling thread's looper, so the toast appears after the
        // current callback returns; getActivity() is read only when the runnable runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        });

    }
}
