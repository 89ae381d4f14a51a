/*
 * Collects a food share (restaurant, food name, price, description, tag and photo), mostly filled
 * from child screens that report back through onActivityResult by request code. publish() lists
 * any missing required fields in an alert, or else starts ShareFoodTask with this activity. The
 * static helpers buildShareParams, showNetworkError and showToast take the activity as an argument
 * and read or drive its package-visible fields. Location tracking runs between onResume and
 * onPause, and buildShareParams reads the latest fix. The user loaded from the database in
 * onCreate decides whether the weibo and QQ checkboxes appear.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.util.AboutDialog;
import com.eltatec.meishi.util.FileStore;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.data.AppUser;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.oauth.FormPart;
import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.util.LocationCallback;
import com.eltatec.meishi.util.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ShareFoodUI extends OrmLiteBaseActivity implements OnClickListener,
		LocationCallback {

	private ImageView photoView;
	EditText foodNameEdit;
	private EditText restNameEdit;
	EditText priceEdit;
	EditText descriptionEdit;
	/**
	 * Set only by the restaurant picker result, then passed to the food-name picker and into the
	 * share parameters; null until a restaurant is chosen.
	 */
	String restId;
	TextView tagText;
	String picUrl;
	/**
	 * Tag picked through request 4; the parameters read tagText instead of this field.
	 */
	private String tag;
	LocationHelper locationHelper;

	ProgressDialog progressDialog = null;
	/**
	 * Cleared before a retry in showNetworkError so publish can start a new task.
	 */
	boolean uploading = false;
	/**
	 * Bitmap currently shown. setPhoto recycles the previous one, and onDestroy recycles this one.
	 */
	Bitmap photo;
	FileStore imageLoader;
	/**
	 * Null when the database lookup fails; both bound checks then return false.
	 */
	AppUser user = null;
	CheckBox qqCheck;
	CheckBox weiboCheck;

	/**
	 * A null uri leaves the current photo unchanged. A bitmap that fails to load keeps the old
	 * photo on screen.
	 */
	private void loadPhoto(Uri pictureUri) {
		boolean succ;
		if (pictureUri != null) {
			final Bitmap bmp = imageLoader.decodeBitmap(pictureUri);
			succ = setPhoto(bmp);
			if (!succ) {
				String msg = "Fail to retrieve photo " + pictureUri;
			}
		} else {
			succ = true;
		}
	}

	/**
	 * Static so code holding only the activity can show a long toast for a string resource.
	 */
	static void showToast(ShareFoodUI ui, int resId) {
		Toast.makeText(ui, ui.getString(resId), Toast.LENGTH_LONG).show();
	}

	/**
	 * Needs the app key, token and token secret all non-blank; a token of "  " counts as blank and
	 * hides the weibo checkbox.
	 */
	final boolean isWeiboBound() {
		return user != null && isNotBlank(user.getAppKey())
				&& isNotBlank(user.getToken())
				&& isNotBlank(user.getTokenSecret());
	}

	/**
	 * A null bitmap returns false and leaves both the view and the field untouched.
	 */
	private boolean setPhoto(Bitmap bitmap) {
		boolean succ = false;
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
			photoView.setVisibility(View.VISIBLE);
			// recycle the previously shown bitmap.
			if (this.photo != null) {
				this.photo.recycle();
			}
			this.photo = bitmap;
			succ = true;
		}
		return succ;
	}

	/**
	 * Returns false for null, "" and whitespace-only strings.
	 */
	private static boolean isNotBlank(String str) {
		return str != null && str.trim().length() != 0;
	}

	// Builds the request parameters for sharing a food with the given picture.
	static Map buildShareParams(ShareFoodUI ui, String picture) {
		// Starts from the shared base parameters and adds the share fields on top, with "rid"
		// fixed at "42".
		Map params = CacheConfig.getInstance().getParams();
		params.put("rid", "42");
		params.put("rest_id", ui.restId);
		params.put("rest_name", ui.restNameEdit.getText().toString());
		params.put("name", ui.foodNameEdit.getText().toString());
		params.put("picture", picture);
		if (ui.priceEdit.getText() != null) {
			// Added whenever the text is non-null, so an empty price is sent as "".
			params.put("price", ui.priceEdit.getText().toString());
		}
		// The tag is sent only when the label differs from the sharetag placeholder, that is,
		// after the user picked one.
		if (ui.tagText.getText() != null
				&& !ui.tagText.getText().equals(ui.getString(R.string.sharetag))) {
			params.put("tag", ui.tagText.getText());
		}
		params.put("description", ui.descriptionEdit.getText().toString());
		params.put("loc_type", LocationHelper.getCoordType());
		// Reads the location helper's current fix; without one yet (locating starts in onResume)
		// the food is posted without a position.
		BDLocation location = ui.locationHelper.getLastLocation();
		if (location != null) {
			params.put("loc_lng", LocationHelper.formatCoordinate(location.getLongitude()));
			params.put("loc_lat", LocationHelper.formatCoordinate(location.getLatitude()));
		}
		return params;
	}

	/**
	 * Like isWeiboBound, but checks the QQ app key, access token and open id.
	 */
	final boolean isQqBound() {
		return user != null && isNotBlank(user.getQqAppKey())
				&& isNotBlank(user.getQqAccessToken())
				&& isNotBlank(user.getOpenId());
	}

	/**
	 * A text field counts as missing when it is empty or exactly one space; two spaces pass. With
	 * an empty restaurant and no photo, the message is restname followed by " " and foodpic.
	 */
	final void publish() {
		StringBuffer msbuff = new StringBuffer();
		if (restNameEdit.getText().toString().length() == 0
				|| restNameEdit.getText().toString().equals(" ")) {
			msbuff.append(getString(R.string.restname));
		}

		if (foodNameEdit.getText().toString().length() == 0
				|| foodNameEdit.getText().toString().equals(" ")) {
			msbuff.append(" " + getString(R.string.foodname));
		}

		if (descriptionEdit.getText().toString().length() == 0
				|| descriptionEdit.getText().toString().equals(" ")) {
			msbuff.append(" " + getString(R.string.foodcomment));
		}

		// A recycled photo counts as missing, as does no photo.
		if (photo == null || photo.isRecycled()) {
			msbuff.append(" " + getString(R.string.foodpic));
		}

		// Any missing field shows the alert and nothing is sent; otherwise ShareFoodTask runs with
		// this activity.
		if (!msbuff.toString().equals("")) {
			String errormsg = msbuff.toString();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// 设置Title的内容
			alertDialog.setTitle(getString(R.string.sharemsgtit));
			// 设置Content来显示一个信息
			alertDialog.setMessage(errormsg);
			// 设置一个PositiveButton
			alertDialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			alertDialog.create();
			alertDialog.show();
		} else
			new ShareFoodTask(this).execute();

	}

	/**
	 * Ends a share that went through after an earlier failed try.
	 */
	static void finishUpload(ShareFoodUI ui) {
		ui.uploading = false;
		ui.finish();
	}

	// Lets the user give up or retry after the network failed.
	static void showNetworkError(final ShareFoodUI ui) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ui);
		alertDialog.setTitle(ui.getString(R.string.warning));
		alertDialog.setMessage(ui.getString(R.string.netunused));
		alertDialog.setPositiveButton(ui.getString(R.string.giveup),
				new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						ui.finish();
					}
				});
		alertDialog.setNegativeButton(ui.getString(R.string.tryagain),
				new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog,
							int which) {
						ui.uploading = false;
						ui.publish();
						dialog.dismiss();
					}
				});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Builds a multipart request holding the file under "pic" plus each FormPart as a string part,
	 * with every given header added. Returns the HTTP status code, or -1 after an IOException. The
	 * method is synchronized on the activity, so uploads from it run one at a time.
	 */
	public final synchronized int uploadFile(String filePath, String url,
			Map<String, String> headerProperties, FormPart... addiFormParts) {
		int retCode = -1;
		ApiClient client = ((ClientApp) getApplication()).getSecondaryService();
		HttpResponse response;
		try {
			String startMsg = "Uploading file " + filePath;
			HttpPost post = new HttpPost(getString(R.string.sina_api_url) + url);

			// headerProperties must be non-null; each header name is added once, with its mapped
			// value.
			for (String headerName : headerProperties.keySet()) {
				post.addHeader(headerName, headerProperties.get(headerName));
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for (int i = 0; i < addiFormParts.length; i++) {
				params.add(new BasicNameValuePair(addiFormParts[i].name,
						addiFormParts[i].value));
			}

			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			FileBody bin = new FileBody(new File(filePath));
			MultipartEntity req = new MultipartEntity();
			req.addPart("pic", bin);

			StringBody body;
			for (FormPart formPart : addiFormParts) {
				body = new StringBody(formPart.value, Charset.forName("UTF-8"));
				req.addPart(formPart.name, body);
			}

			// The multipart entity replaces the form entity set above, so the multipart body is
			// what gets sent.
			post.setEntity(req);

			// Holding the shared client's lock serializes this request with any other code that
			// locks the same client object.
			synchronized (client) {
				response = client.execute(post);
				retCode = response.getStatusLine().getStatusCode();
				// The response body is read inside the lock, so the connection is consumed before
				// another request on this client can start.
				final String jsonData = EntityUtils.toString(
						response.getEntity(), "UTF-8");
				String msg = "upload Pic statusCode: " + retCode + jsonData;
			}
		} catch (IOException e) {
			Logger.error("", e);
			retCode = -1;
		}
		return retCode;
	}

	/**
	 * Left empty; the position is read on demand from locationHelper instead.
	 */
	@Override
	public final void onLocation(double longitude, double latitude) {

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		String log = "" + requestCode + "/" + resultCode + "/" + data;
		// Results are handled only when the child returned RESULT_OK with data, so a cancelled
		// picker changes nothing.
		if (resultCode == RESULT_OK && data != null) {
			Bitmap photo;
			switch (requestCode) {
			// Request 1 is the photo picker opened from the photo view, which returns a bitmap in
			// the "data" extra.
			case 1:
				if (data != null) {
					photo = (Bitmap) data.getParcelableExtra("data");
					setPhoto(photo);
				}
				break;
			case FileStore.PICK_PHOTO:
				loadPhoto(data.getData());
				break;
			case FileStore.TAKE_PHOTO:
				photo = (Bitmap) data.getParcelableExtra("data");
				// Saved through FileStore, and the bitmap it returns is the one shown.
				photo = imageLoader.saveBitmap(photo);
				setPhoto(photo);
				break;
			case FileStore.CROP_PHOTO:
				photo = (Bitmap) data.getParcelableExtra("data");
				setPhoto(photo);
				break;
			case FileStore.TAKE_AND_CROP_PHOTO:
				photo = (Bitmap) data.getParcelableExtra("data");
				// Stored through FileStore but not shown on screen.
				imageLoader.saveBitmap(photo);
				break;
			case 3:
				String restName = data.getStringExtra("restname");
				if (restName != null) {
					restId = data.getStringExtra("restid");
					restNameEdit.setText(restName);
					// Overwrites the description with i_love plus the restaurant name, discarding
					// text typed earlier.
					String txt = getString(R.string.i_love) + restName;
					descriptionEdit.setText(txt);
				}
				break;
			case 4:
				String tag = data.getStringExtra("tag");
				if (tag != null) {
					this.tag = tag;
					tagText.setText(tag);
					tagText.setTextColor(this.getResources().getColor(
							R.color.share));
				}
				break;
			case 7:
				String foodName = data.getStringExtra("foodname");
				if (foodName != null) {
					foodNameEdit.setText(foodName);
					// Appends to the current description. Choosing a restaurant and then a food
					// gives i_love + restaurant + of + food + end, while choosing the restaurant
					// second overwrites the food part.
					String txt = descriptionEdit.getText() + getString(R.string.of)
							+ foodName + getString(R.string.end);
					descriptionEdit.setText(txt);
				}
				break;
			default:
				break;
			}
		}
	}

	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {

		case R.id.share_food_pic:
			it = new Intent(this, UserPicUI.class);
			Bundle data = new Bundle();
			data.putBoolean("isFood", true);
			it.putExtras(data);
			startActivityForResult(it, 1);
			break;
		case R.id.btnPublish:
			publish();
			break;
		case R.id.back:
			// Finishes this screen, then asks MeiShiUI to set up its tabs again.
			finish();
			MeiShiUI.sendSetupTabs(this);
			break;
		case R.id.res_name:
			it = new Intent(this, GetRestNameUI.class);
			Bundle extras = new Bundle();
			it.putExtras(extras);
			startActivityForResult(it, 3);
			break;
		case R.id.foodname:
			it = new Intent(this, GetFoodNameUI.class);
			// restId is null when no restaurant has been picked yet.
			it.putExtra("restid", restId);
			startActivityForResult(it, 7);
			break;
		case R.id.foodtag:
			it = new Intent(this, GetTagUI.class);
			startActivityForResult(it, 4);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.sharefood);
		restNameEdit = (EditText) findViewById(R.id.res_name);
		restNameEdit.setOnClickListener(this);

		foodNameEdit = (EditText) findViewById(R.id.foodname);
		foodNameEdit.setOnClickListener(this);
		priceEdit = (EditText) findViewById(R.id.foodprice);
		descriptionEdit = (EditText) findViewById(R.id.fooddescription);
		tagText = (TextView) findViewById(R.id.foodtag);
		tagText.setOnClickListener(this);
		Button btnSend = (Button) findViewById(R.id.btnPublish);
		btnSend.setOnClickListener(this);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		photoView = (ImageView) findViewById(R.id.share_food_pic);
		photoView.setOnClickListener(this);
		imageLoader = new FileStore(this);

		weiboCheck = (CheckBox) findViewById(R.id.sharetoweibo);
		qqCheck = (CheckBox) findViewById(R.id.sharetoQQ);

		try {
			// Loads the stored user through the OrmLite helper; a SQLException is logged and
			// leaves user null.
			final DatabaseHelper helper = (DatabaseHelper) getHelper();
			user = helper.getUser();
		} catch (SQLException e) {
			Logger.error(e.getMessage(), e);
		}

		// Each checkbox shows only when its service has complete credentials, otherwise it is
		// removed from the layout.
		if (this.isWeiboBound()) {
			weiboCheck.setVisibility(View.VISIBLE);
		} else {
			weiboCheck.setVisibility(View.GONE);
		}
		if (this.isQqBound()) {
			qqCheck.setVisibility(View.VISIBLE);
		} else {
			qqCheck.setVisibility(View.GONE);
		}

		// Created last, with this activity as its callback; locating itself begins in onResume.
		locationHelper = new LocationHelper(this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meishi_search_menu, menu);
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.about:
			AboutDialog.show(this, this, false);
			break;
		case R.id.appUpdate:
			MeiShiUI.sendStartUpdate(this);
			break;
		case R.id.quit:
			this.finish();
			break;
		default:
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the locating that onResume started, so updates run only while the screen is in
		// front.
		locationHelper.stopLocating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationHelper.startLocating();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photo != null) {
			// Frees the bitmap when the screen is destroyed; it stays shown while a picker is
			// open.
			photo.recycle();
		}
	}

}
