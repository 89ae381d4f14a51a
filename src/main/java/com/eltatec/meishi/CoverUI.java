/*
 * The launcher: a cover screen that shows CoverLoadTask's status. It keeps the stored notices and
 * the id of the cover picture to fetch, which CoverLoadTask compares with the server's and
 * updates. Once the task reports connected, it opens MeiShiUI and finishes.
 */
package com.eltatec.meishi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CoverUI extends Activity {
	/** 本地保存的公告(Notice) */
	List notices = new ArrayList();

	/** 待获取的封面图片id */
	String coverPicId;

	private TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dummy);
		statusView = (TextView) findViewById(R.id.lblWaiting);
		try {
			notices = new DatabaseHelper(this).getAllNotice();
		} catch (SQLException e) {
			Logger.error(e.getMessage(), e);
		}
		coverPicId = getSharedPreferences("meishi", Context.MODE_PRIVATE).getString(
				"to_fecth_cover_pic_id", "");
		new CoverLoadTask(this).execute();
	}

	final void showStatus(int resId) {
		statusView.setText(resId);
	}

	/**
	 * 连接成功: 打开主界面.
	 */
	final void onConnected() {
		startActivity(new Intent(this, MeiShiUI.class));
		finish();
	}
}
