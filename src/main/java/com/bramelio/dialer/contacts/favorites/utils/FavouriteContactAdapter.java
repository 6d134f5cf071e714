/*
 * Builds the favourites list from a server reply string and resolves each entry's number through
 * ContactInfo to get the stored number form and a photo URI. Each row shows a name, a number and a
 * scaled photo or placeholder, plus a call button that hands the entry to LinphoneActivity and a
 * delete button. After confirmation, delete sends a request through FetchParseDataTask, reports
 * the reply as a toast and leaves the list unchanged. Any getView error is caught and logged, and
 * the row is returned as far as it was filled.
 */
package com.bramelio.dialer.contacts.favorites.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramelio.dialer.LinphoneActivity;
import com.bramelio.dialer.LinphoneUtils;
import com.bramelio.dialer.R;
import com.bramelio.dialer.contacts.favorites.Favorite;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class FavouriteContactAdapter extends BaseAdapter {

	private ArrayList<Contact> contactList;
	Favorite fv;
	private FavoritesHelper helper;
	String text;
	private Context context;
	/**
	 * The stream and photo URI are fields shared by all rows and are overwritten on each getView.
	 */
	private InputStream is = null;
	private Uri uri = null;
	private String mNoName;
	private Bitmap mNoPictureBitmap;

	public FavouriteContactAdapter() {
	}

	/**
	 * All parsing and one contact lookup per entry run in the constructor on the calling thread.
	 */
	public FavouriteContactAdapter(Context context, String result) {
		this.context = context;
		mNoPictureBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_contact_picture_180_holo_light);
		getDataFromDataBase(result);
		mNoName = "(Unknown)";
	}

	private String getUser() {
		return Uri.encode(LinphoneUtils.getPrefText(context, R.string.pref_name_key));
	}

	private String getPass() {
		return Uri.encode(LinphoneUtils.getPrefText(context, R.string.pref_passwd_key));

	}

	private void getDataFromDataBase(String result) {
		contactList = new ArrayList<Contact>();
		String number;
		String name;
		System.out.println("the result issss " + result);
		String contactlist[] = null;
		// Entries are separated by '#' and fields by ';': field 0 is the ID, field 1 the name,
		// field 3 the number.
		contactlist = result.split("#");
		long id;
		int length = contactlist.length;
		System.out.println("the lenght is " + length);
		// The last piece is never parsed. For example, "1;Ann;x;555#2;Bob;y;666#end" splits into 3
		// pieces, and only i = 0 and i = 1 are read.
		for (int i = 0; length - 2 >= i; i++) {
			number = contactlist[i].split(";")[3];
			System.out.println("number " + number);
			name = contactlist[i].split(";")[1];
			System.out.println("name " + name);
			// Spaces are removed before parsing, so " 12" becomes 12; a non-numeric ID throws out
			// of the constructor.
			id = Long.parseLong((contactlist[i].split(";")[0]).replace(" ", ""));
			System.out.println("id " + id);
			ContactInfo contactInfo = new ContactInfo(number, context);
			// The server ID is kept as the contact ID and is later used in the delete URL.
			contactList.add(new Contact(name, contactInfo.getNumber(),
					contactInfo.getPhotoUri(), id));
		}
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy so that the click listeners can read the position.
		final int pos = position;
		try {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(R.layout.favorite_single_row,
						parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.fav_name);
			TextView number = (TextView) convertView.findViewById(R.id.fav_num);
			ImageView image = (ImageView) convertView.findViewById(R.id.fav_img);
			ImageButton favourite_call = (ImageButton) convertView.findViewById(R.id.fav_imb);
			ImageButton favourite_delete = (ImageButton) convertView.findViewById(R.id.fav_del);

			favourite_call.setTag(position);
			favourite_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					LinphoneActivity.instance().setAddresGoToDialerAndCall(
							contactList.get(pos).getNumber(),
							contactList.get(pos).getName(),
							contactList.get(pos).getPhotoUri());

				}
			});
			favourite_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setTitle("Confirm")
							.setMessage("Are you sure you want to delete?")
							.setNegativeButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Login and password are already Uri-encoded by
											// getUser and getPass, and the row's server ID is
											// filled in as the third argument.
											String url = String.format(
													LinphoneUtils.FAVOURITE_DELETE,
													getUser(), getPass(),
													contactList.get(pos).getId());
											// The request is sent only on a high-bandwidth
											// connection; otherwise just a toast appears.
											if (LinphoneUtils
													.isHighBandwidthConnection(context)) {
												new FetchParseDataTask()
														.execute(url);
											} else {
												LinphoneUtils.Toast(
														context,
														"No Connection Available");

											}

										}
									})
							.setPositiveButton("No",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

										}
									}).create().show();

				}
			});

			String contact_name = contactList.get(position).getName();
			String contact_number = contactList.get(position).getNumber();
			uri = contactList.get(position).getPhotoUri();
			if (contact_name == null) {
				name.setText(mNoName);
			} else {
				name.setText(contact_name);
			}
			// A null number throws to the outer catch, so the number and image keep whatever the
			// recycled view showed before.
			if (contact_number != null) {
				number.setText(contact_number);
			} else
				throw new Exception();
			if (uri != null) {
				try {
					is = context.getContentResolver().openInputStream(uri);
					// The decoded photo is scaled to the placeholder's size so every row's image
					// has the same dimensions.
					int height = mNoPictureBitmap.getHeight();
					int width = mNoPictureBitmap.getWidth();
					image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is),
									width, height, false));
				} catch (FileNotFoundException | NullPointerException e) {
					// A missing file or a null pointer while decoding both fall back to the
					// placeholder.
					image.setImageBitmap(mNoPictureBitmap);
				} finally {
					// Closed in finally so the stream is released on both the success and the
					// fallback path.
					if (is != null) is.close();
				}
			} else {
				image.setImageBitmap(mNoPictureBitmap);
			}

		} catch (Exception e) {
			Log.e(FavouriteContactAdapter.class.getSimpleName(),
					"No number found", e);
		}
		return convertView;
	}

	/**
	 * Sends the delete request off the UI thread and shows a progress dialog while it runs.
	 */
	class FetchParseDataTask extends AsyncTask<String, String, String> {
		ProgressDialog pb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = new ProgressDialog(context);
			pb.show();
			// Called after show so it replaces the layout the dialog sets up when first shown,
			// leaving a bare spinner.
			pb.setContentView(new ProgressBar(context),
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected String doInBackground(String... params) {
			return LinphoneUtils.getResponseString(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pb.dismiss();
			super.onPostExecute(result);
			// A null reply becomes a fixed message.
			if (result != null)
				LinphoneUtils.Toast(context, result);
			else
				LinphoneUtils.Toast(context, "Server not Responding");
		}
	}

}
