/*
 * Hosts the contact screens in R.id.container, starting with the server contact list and swapping
 * in the add/edit form on request. It defines the request ids shared with FetchFromURL callbacks
 * and the pieces of the contact-service endpoints. A boolean Intent.EXTRA_TEXT extra decides
 * whether picking a contact dials it or returns it to the caller. That choice is passed to every
 * list fragment the activity creates.
 */
package com.bramelio.dialer.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.favorites.utils.BrameLioContact;

public class BrameLioContactsActivity extends FragmentActivity {

    /**
     * Request ids passed to FetchFromURL and switched on in the fragments' onRequestCompleted;
     * ADD_NEW_CONTACT and UPDATE_CONTACT also choose the form's mode.
     */
    public final static int FETCH_CONTACTS=1;
    public final static int ADD_NEW_CONTACT=2;
    public final static int UPDATE_CONTACT=3;
    public final static int DELETE_CONTACT=4;

    private boolean callDirectly;

    /**
     * Host, scheme, path, file names and query keys of the contact-service endpoints.
     */
    public static final String PATH="api";
    public static final String LIST_CONTACT_URL_PATH="ebook-list.php";
    public static final String ADD_CONTACT_URL_PATH="ebook-add.php";
    public static final String UPDATE_CONTACT_URL_PATH="ebook-edit.php";
    public static final String DELETE_CONTACT_URL_PATH="ebook-delete.php";

    public static final String FIRST_NAME="firstname";
    public static final String LAST_NAME="lastname";
    public static final String PHONE="phone";
    public static final String EMAIL="email";
    public static final String KEY="key";
    public static final String KEY_VALUE="YOUR_API_KEY";
    public static final String ID="id";
    public static final String AUTHORITY="www.contacts-service.example";
    public static final String SCHEME="http";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eagle_phone_contacts);

        callDirectly = getIntent().getBooleanExtra(Intent.EXTRA_TEXT, false);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new BramelioContactsFragment(callDirectly))
                    .commit();
        }
    }

    /**
     * Replaces without adding to the back stack, so Back from the reloaded list does not return to
     * the finished form.
     */
    public void loadBramelioContactsFragment(){
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.container,new BramelioContactsFragment(callDirectly))
                .commit();
    }

    public void loadAddBramelioContactFragment(BrameLioContact theContactUserDetails,int contactRequest){

        FragmentTransaction fragmentTransaction;

        // Added to the back stack so Back from the form returns to the list, whose onResume then
        // refetches.
        fragmentTransaction=getSupportFragmentManager().beginTransaction().addToBackStack(null);
        if (theContactUserDetails!=null)fragmentTransaction.replace(R.id.container,new AddBramelioContactFragment(theContactUserDetails,contactRequest));
        else fragmentTransaction.replace(R.id.container, new AddBramelioContactFragment(contactRequest));
        fragmentTransaction.commit();
    }

}
