/*
 * Runs the cover screen's startup request off the UI thread: it posts to /cover.html, syncs the
 * stored notices with the returned list, saves a new cover picture id to shared preferences, and
 * returns a string resource id as its result. onPostExecute shows that id as the status and then
 * either tells the screen it is connected or opens a dialog. That dialog's buttons exit through
 * CoverExitListener or start again through CoverRetryListener.
 */
package com.eltatec.meishi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.data.DatabaseHelper;
import com.eltatec.meishi.data.Notice;
import com.eltatec.meishi.util.Logger;
import com.eltatec.meishi.params.CacheConfig;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CoverLoadTask extends AsyncTask {
  final CoverUI coverUI;

  CoverLoadTask(CoverUI coverUI) {
    this.coverUI = coverUI;
  }

  @Override
  protected final void onPreExecute() {
    coverUI.showStatus(R.string.initializing);
  }

  @Override
  protected final Object doInBackground(final Object... params) {
    return loadCover();
  }

  @Override
  protected final void onProgressUpdate(final Object... values) {

  }

  @Override
  protected final void onPostExecute(final Object result) {
    // loadCover returns only connected or connect_fail, so the Integer cast and these two cases
    // cover every result.
    int resId = (Integer) result;
    coverUI.showStatus(resId);
    switch (resId) {
    case R.string.connected:
      coverUI.onConnected();
      break;

    case R.string.connect_fail:
      AlertDialog.Builder builder = new AlertDialog.Builder(coverUI);
      builder.setTitle(coverUI.getString(R.string.warning));
      builder.setMessage(coverUI.getString(R.string.netunused));
      builder.setPositiveButton(coverUI.getString(R.string.confirm), new CoverExitListener(this));
      builder.setNegativeButton(coverUI.getString(R.string.tryagain), new CoverRetryListener(this));
      builder.create().show();
      break;
    }
  }

  @Override
  protected final void onCancelled() {
  }

  /**
   * Loads the notices and the cover picture id from the server side. On
   * success, the locally stored notices and the cover picture id to fetch are
   * updated.
   * 
   * @return R.string.connected if connected successfully, otherwise
   *         {@link R.string#connect_fail }.
   */
  private Integer loadCover() {
    final ClientApp app = (ClientApp) coverUI.getApplication();
    final ApiClient service = app.getService();
    Map params = buildParams();
    ApiResponse response = service.postInquiry("/cover.html", params);
    // A null response counts as no connection, and no local data is changed.
    if (response == null) {
      publishProgress(R.string.connect_fail);

      return R.string.connect_fail;
    }
    // Notices are synced only when the server reports a positive count and the parsed list is not
    // empty; otherwise the stored notices stay as they are.
    int noticeSize = response.getInt("news_size");
    if (noticeSize > 0) {
      List notices = response.parseList("news_list", new Notice());
      if (notices.size() > 0) {
        final DatabaseHelper helper = new DatabaseHelper(coverUI);
        try {

          // Reconciles with the notices already held, using Notice equality. A notice in both
          // lists is dropped from the fetched list so it is not inserted again, and a notice
          // missing from the server list is deleted. Example: held {A,B} and fetched {B,C} deletes
          // A, skips B and inserts only C.
          if (coverUI.notices != null && coverUI.notices.size() > 0) {
            Iterator iterator = coverUI.notices.iterator();
            while (iterator.hasNext()) {
              Notice noticeItem = (Notice) iterator.next();
              if (notices.contains(noticeItem)) {
                notices.remove(noticeItem);
              } else {
                helper.getNoticeDao().delete(noticeItem);
              }
            }
            // The in-memory list is emptied after the reconcile and is not refilled here.
            coverUI.notices.clear();
          }

          // What remains in the fetched list is new and is inserted.
          Iterator iterator = notices.iterator();
          while (iterator.hasNext()) {
            Notice notice = (Notice) iterator.next();
            helper.getNoticeDao().create(notice);
          }
        } catch (SQLException ex) {
          // A database error is only logged, and the task still reports connected.
          Logger.error(ex.getMessage(), ex);
        }
      }
    }

    String picId = response.getString("picture_id");
    // Only a non-empty id that differs from coverUI.coverPicId is saved; an empty or unchanged id
    // leaves the preference as it was.
    if (picId.length() > 0 && !picId.equals(coverUI.coverPicId)) {
      SharedPreferences prefs = coverUI.getSharedPreferences("meishi",
          Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("to_fecth_cover_pic_id", picId);
      // commit writes synchronously, and this runs on the worker thread.
      editor.commit();
    }
    publishProgress(R.string.connected);
    
    return R.string.connected;
  }

  private Map buildParams() {
    // Adds the request id and the app's system info to the map that CacheConfig returns.
    final Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "92");
    params.put("system_info", ((ClientApp) coverUI
        .getApplication()).getSystemInfo());

    return params;
  }
}
