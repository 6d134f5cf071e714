package com.bramelio.dialer.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.favorites.utils.BrameLioContact;
import com.bramelio.dialer.contacts.favorites.utils.BrameLioContactAdapter;
import com.bramelio.dialer.utils.FetchFromURL;

import java.util.ArrayList;

/**
 * Lists the user's contacts fetched from the contact service, refetching on every resume. Tapping
 * a contact either dials it or returns its name and number to the calling activity, and in both
 * cases finishes the activity.
 */
public class BramelioContactsFragment extends Fragment implements View.OnClickListener,
        FetchFromURL.FetchFromUrlCallbackInterface {
    private ListView contact_list_view;
    /**
     * Backs the adapter; it is cleared and refilled on each fetch, and item clicks index into it
     * by position.
     */
    private ArrayList<BrameLioContact> contactList;

    private BrameLioContactAdapter myAdapter;
    private ProgressDialog progressDialog;

    private BrameLioContactsActivity bramelioContactsActivity;

    /**
     * Kept in the saved state because recreation goes through the no-argument constructor, which
     * leaves it false.
     */
    private boolean callDirectly;

    public BramelioContactsFragment() {
    }

    public BramelioContactsFragment(boolean callDirectly) {
        this.callDirectly = callDirectly;
    }

    private String getUser() {
        return LinphoneUtils.getPrefText(getActivity(), R.string.pref_name_key);
    }

    private String getPass() {
        return LinphoneUtils.getPrefText(getActivity(), R.string.pref_passwd_key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_eagle_phone_contacts, container, false);
        if (savedInstanceState != null) {
            callDirectly = savedInstanceState.getBoolean("callDirectly");
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Wait");
        progressDialog.setIndeterminate(true);
        contactList = new ArrayList<>();
        contact_list_view = (ListView) rootView.findViewById(R.id.contacts_server_list);

        //set onclick listner on a contact.
        contact_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from contactList, so the clicked position is a valid index
                // into it.
                BrameLioContact eagleContact = contactList.get(position);

                if (callDirectly) {
                    LinphoneActivity.instance().setAddresGoToDialerAndCall(eagleContact.getNumber(), eagleContact.getName(), null);
                } else {
                    // Picker mode: the caller receives the choice in extras "name" and "number"
                    // with RESULT_OK.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("name", eagleContact.getName());
                    returnIntent.putExtra("number", eagleContact.getNumber());
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
                // Runs in both modes, so the contact screen closes once any contact is chosen.
                getActivity().finish();

            }
        });

        bramelioContactsActivity = (BrameLioContactsActivity) getActivity();

        // The button lives in the activity layout and is shared with AddBramelioContactFragment,
        // so its label and listener are reset each time the list view is created.
        Button addContact = (Button) bramelioContactsActivity.findViewById(R.id.add_bramelio_contact);
        addContact.setOnClickListener(this);
        addContact.setText("Add");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume means the list also reloads after returning from the form with
        // Back.
        progressDialog.setMessage("Fetching contacts list...");
        progressDialog.show();

        FetchFromURL fetchContactList = new FetchFromURL(this, BrameLioContactsActivity.FETCH_CONTACTS);

        String url = "https://www.contacts-service.example/api/ebook-list.php?key=YOUR_API_KEY&username="
                + Uri.encode(getUser()) + "&passwd=" + Uri.encode(getPass());

        fetchContactList.execute(url);
    }

    @Override
    public void onPause() {
        // The fetch may still be running when the fragment pauses; dismissing here keeps the
        // dialog from staying on screen past the pause.
        progressDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("callDirectly", callDirectly);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bramelio_contact:
                bramelioContactsActivity.loadAddBramelioContactFragment(null, BrameLioContactsActivity.ADD_NEW_CONTACT);
                break;
            default:
                Log.e(getActivity().getPackageName() + "_Dev", "Unknown view", new UnsupportedOperationException("can't find view"));
                break;
        }
    }

    @Override
    public void onRequestCompleted(String s, int id) {
        progressDialog.dismiss();
        // The response can arrive after the fragment is detached; the parsing below needs the
        // activity for logging and the adapter, so it stops here.
        if (getActivity() == null) {
            return;
        }
        if (s != null) {
            String[] contacts = null;
            switch (id) {
                case BrameLioContactsActivity.FETCH_CONTACTS:
                    // response: contacts separated by '#', fields by ';' (id;first;last;number;email)
                    contacts = s.split("#");
                    contactList.clear();
                    for (String contact : contacts) {
                        String[] fields = null;
                        try {
                            fields = contact.split(";");
                            String serverID = fields[0].trim();
                            String firstName = fields[1].trim();
                            String lastName = fields[2].trim();
                            String number = fields[3].trim();
                            String email = fields[4].trim();
                            // The request id FETCH_CONTACTS fills the contact's int slot, and the
                            // photo argument is null.
                            BrameLioContact serverContact = new BrameLioContact(firstName, lastName, number, null, id, email, serverID);
                            contactList.add(serverContact);
                        } catch (ArrayIndexOutOfBoundsException exception) {
                            Log.e(getActivity().getPackageName(), "Index out of bounds", exception);
                        }
                    }
                    // A new adapter is created and set on every fetch, so the ListView always
                    // shows the list just parsed.
                    myAdapter = new BrameLioContactAdapter(bramelioContactsActivity, contactList);
                    contact_list_view.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    break;
                default:
                    Log.e(getActivity().getPackageName(), "can't find id", new UnsupportedOperationException("unsupported operation"));
                    break;
            }
        } else {
            showTips("Server not Responding");
        }
    }

    /**
     * Posts the toast through a Handler so it shows after the current callback returns.
     */
    private void showTips(final String message) {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
