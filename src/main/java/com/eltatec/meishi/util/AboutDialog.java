package com.eltatec.meishi.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.eltatec.meishi.R;
import com.eltatec.meishi.params.CacheConfig;

/**
 * 关于对话框.
 */
public final class AboutDialog {
	private AboutDialog() {
	}

	/**
	 * Show the about dialog; a screen inside a tab shows it on its parent.
	 */
	public static AlertDialog show(final Activity activity, final Activity owner, final boolean inTab) {
		final Activity host = inTab && owner.getParent() != null ? owner.getParent() : owner;
		return new AlertDialog.Builder(host)
				.setTitle(activity.getString(R.string.app_name))
				.setMessage(CacheConfig.getInstance().getAppVersion())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
