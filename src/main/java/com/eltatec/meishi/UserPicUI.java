/*
 * Lets the user view a picture, replace it from the gallery or the camera, rotate it and return
 * the result. onCreate shows the picture named in the extras, taken from ImageLoader's cache or
 * loaded directly, or else a default drawable, and it creates the FileStore helper that launches
 * the picker, camera and crop intents. Results come back through onActivityResult, which sends
 * each request code to a decode or crop step that ends in setBitmap. Each new image recycles the
 * previous bitmap, and the OK button returns the current one only after setBitmap has accepted an
 * image.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.eltatec.meishi.util.FileStore;
import com.eltatec.meishi.util.ImageLoader;

public class UserPicUI extends Activity implements View.OnClickListener {
	
	private ImageView picView;
	private ImageButton rotateRightButton;
    private ImageButton rotateLeftButton;
    private Button okButton;
	private FileStore photoHelper;
	/**
	 * Set only in setBitmap; rotation alone does not set it.
	 */
	private boolean bitmapChanged = false;
	private String picturePath = null;
	private Bitmap bitmap;
	/**
	 * Chooses the default drawable when no picture path is given; the factory method always passes
	 * false.
	 */
	private boolean isFood;
	
	public static Intent intentForPicture(Context context, String picture) {
		
		Intent intent = new Intent(context, UserPicUI.class);
		Bundle bundle = new Bundle();
		bundle.putString("picture", picture);
		// With isFood false, the fallback image is the default user picture.
		bundle.putBoolean("isFood", false);
        intent.putExtras(bundle);
        
        return intent;
	}
	
	private void loadFromUri(Uri uri) {
		
		// A null uri is ignored; a decode that yields null leaves the current bitmap in place.
		if (uri != null && !setBitmap(photoHelper.decodeBitmap(uri))) {
            String error = "Fail to retrieve photo " + uri;
        }
	}
	
	private void rotate(boolean direction) {
		
		// There is nothing to rotate until a bitmap has been shown.
		if (bitmap == null)
			return;
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Matrix transform = new Matrix();
		// true turns the image 90 degrees clockwise and false 90 degrees counterclockwise, so a
		// 400x300 image becomes 300x400.
		if (direction == true)
		    transform.setRotate(90);
		else
			transform.setRotate(-90);
		
		// The final argument turns on filtering while transforming; the result is a new bitmap.
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, transform, true);
		
		picView.setImageBitmap(bitmap2);
		picView.setVisibility(ImageView.VISIBLE);
		// The old bitmap is recycled only after the view shows the new one, so the view never
		// draws a recycled bitmap.
		bitmap.recycle();
		bitmap = bitmap2;
	}
	
	private boolean setBitmap(Bitmap bitmap) {
		
		if (bitmap != null) {
            picView.setImageBitmap(bitmap);
            picView.setVisibility(ImageView.VISIBLE);
            bitmapChanged = true;
            
            // Recycling the previous bitmap keeps only one decoded image alive, which means the
            // incoming bitmap must not be the one currently held.
            if (this.bitmap != null)
            	this.bitmap.recycle();
            this.bitmap = bitmap;
            
            return true;
        }
        else {

            return false;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		new StringBuilder().append(requestCode).append("/").append(resultCode).append("/").append(data).toString();
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
            // Each request code leads to one step: a content uri returned in the intent, the
            // helper's own photo uri, a crop of that uri, or an inline bitmap under the data
            // extra.
            switch (requestCode) {
                
			case FileStore.PICK_PHOTO:
                    if (data != null)
                        loadFromUri(data.getData());
                
                break;
            case FileStore.TAKE_PHOTO:
                    loadFromUri(photoHelper.getPhotoUri());
                
                break;
            case FileStore.TAKE_AND_CROP_PHOTO:
                    // Starts a crop of the helper's photo uri instead of decoding it here.
                    photoHelper.cropPhoto(photoHelper.getPhotoUri());
                
                break;

            case FileStore.CROP_PHOTO:
                    if (data != null)
                        setBitmap((Bitmap) data.getParcelableExtra("data"));

                break;
            }
        }
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.userpic:
			photoHelper.viewPicture();
			break;
		case R.id.selectpic:
			photoHelper.pickPhoto();
			break;
		case R.id.createpic:
			photoHelper.takePhoto();
			break;
		case R.id.cRotateBtn:
			rotate(true);
			break;				
		case R.id.aRotateBtn:
			rotate(false);
			break;
		case R.id.okBtn:
			// Without a changed bitmap the activity finishes without setting a result, which the
			// caller receives as cancelled.
			if (bitmap != null && bitmapChanged == true) {
				
				Intent intent=new Intent();
                Bundle bundle = new Bundle();
                // The bitmap travels inside the result intent as a Parcelable.
                bundle.putParcelable("data", bitmap);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.userpic);
        
        Bundle bundle = getIntent().getExtras();
        // Without extras, picturePath stays null and isFood stays false, so the default user image
        // is shown.
        if(bundle != null) {
        	
        	picturePath = bundle.getString("picture");
        	isFood = bundle.getBoolean("isFood");
        }
        
        Button takePic = (Button) findViewById(R.id.selectpic);
        takePic.setOnClickListener(this);
        Button makePic = (Button) findViewById(R.id.createpic);
        makePic.setOnClickListener(this);
        picView = (ImageView) findViewById(R.id.userpic);
        picView.setOnClickListener(this);
        
        if (picturePath == null) {
        	
        	if (isFood)
                picView.setImageResource(R.drawable.default_food);
            else
                picView.setImageResource(R.drawable.default_user); 
        }
        else {
		    
        	// Tries the cached avatar first and falls back to the cached large picture; if both
        	// return null, the view keeps its layout image.
        	Bitmap bitmap = ImageLoader.loadBitmap(picturePath);

			if (bitmap == null)
		        bitmap = ImageLoader.loadPictureBitmap(picturePath);
			
	    	if (bitmap != null) {
				
                picView.setImageBitmap(bitmap);
                picView.setVisibility(ImageView.VISIBLE);
                
                if (this.bitmap != null)
                	this.bitmap.recycle();
                this.bitmap = bitmap; 
			}
		}
        
        rotateRightButton = (ImageButton) findViewById(R.id.cRotateBtn);
        rotateRightButton.setOnClickListener(this);
        rotateLeftButton = (ImageButton) findViewById(R.id.aRotateBtn);
        rotateLeftButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);
        
        // Created after the views; onClick and onActivityResult both depend on it.
        photoHelper = new FileStore(this);
	}
}
