/*
 * Lets the user browse files through a FileBrowserView, which reports picks through the
 * StringCallback methods. The chosen image's path is returned to the caller.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltatec.meishi.callback.StringCallback;
import com.eltatec.meishi.view.FileBrowserView;

public class ImageBrowser extends Activity implements StringCallback {

	@Override
	public final void onSuccess(String filename) {
		setTitle(filename);
		// The extension is whatever follows the last dot: "a.b.jpg" gives "jpg". A name with no
		// dot gives index -1, so the whole name is compared.
		String ext = filename.substring(filename.lastIndexOf(".") + 1);
		if(ext.equals("jpg") || ext.equals("png") || ext.equals("jif")) {
			Intent intent = new Intent();
	        if(filename != null) {
	        	intent.putExtra("filename", filename);
	        }
	        // Only a matching extension ends the screen, with RESULT_OK and the filename extra.
	        // Any other pick just shows its name in the title and keeps the browser open.
	        setResult(RESULT_OK, intent);
	        finish();
		} 
	}

	@Override
	public final void onError(String error) {
		setTitle(error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagebrowser);
		FileBrowserView browserView = (FileBrowserView)findViewById(R.id.filebrowser);
		browserView.setCallback(this);
	}
}
