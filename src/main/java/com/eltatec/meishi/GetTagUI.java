/*
 * Lets the user pick a tag from a list or type one, and hands it back to the calling activity.
 * Tapping a list item copies its text into the input field and hides the soft keyboard. The
 * confirm button then returns whatever the field holds as the "tag" extra, with result code
 * RESULT_OK, and closes the screen. The list is filled from the tag string-array resource when
 * the screen is created, and it takes focus each time the screen starts.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

public class GetTagUI extends Activity implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener {

    private ListView tagList;
    private EditText tagInput;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        String tag = tagInput.getText().toString();
        // An empty field does nothing: no result is set and the screen stays open, so the caller
        // gets a tag only once some text has been entered.
        if(tag != null && !tag.equals("")) {
            intent.putExtra("tag", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.gettag);
        tagList = (ListView)findViewById(R.id.tagSpinner);
        tagList.setOnItemClickListener(this);
        // The list is made focusable so that the requestFocus call in onStart can give focus to
        // the list rather than to the input field.
        tagList.setFocusable(true);
        tagList.setFocusableInTouchMode(true);
        ((Button)findViewById(R.id.tagok)).setOnClickListener(this);
        tagInput = (EditText)findViewById(R.id.inputtag);
        String items[] = getResources().getStringArray(R.array.tag);
        ArrayAdapter adapter = new ArrayAdapter(this, 
        		android.R.layout.simple_dropdown_item_1line, Arrays.asList(items));
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        tagList.setAdapter(adapter);
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The item comes from the adapter built in onCreate, so it is one of the strings from the
		// tag resource array.
		String data = (String)parent.getAdapter().getItem(position);
		tagInput.setText(data);
		// The keyboard is hidden because the field was filled by a tap, and no typing is needed
		// before confirming.
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		tagList.requestFocus();
	}

}
