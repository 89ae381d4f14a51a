/*
 * Submits the edited profile from ResetPersonInfoUI. It shows a modal progress dialog, saves and
 * uploads any new avatar bitmap to a temp file first, and then posts the profile fields to the
 * path passed to execute. The dialog stored on the screen is dismissed when the task finishes, and
 * a non-null response is handed to the screen to report.
 */
package com.eltatec.meishi;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltatec.meishi.net.ApiClient;
import com.eltatec.meishi.net.ApiResponse;
import com.eltatec.meishi.util.FileStore;
import com.eltatec.meishi.params.CacheConfig;

import java.io.File;
import java.util.Map;

final class ResetPersonInfoTask extends AsyncTask {
  final ResetPersonInfoUI resetUI;

  ResetPersonInfoTask(final ResetPersonInfoUI resetUI) {
    this.resetUI = resetUI;
  }

  @Override
  protected final void onPreExecute() {
    resetUI.statusText.setText(resetUI.getString(R.string.isalteringpersoninfo));
    // The indeterminate dialog is kept on the screen so that onPostExecute can dismiss it.
    resetUI.progressDialog = ProgressDialog.show(resetUI, "",
        resetUI.getString(R.string.isalteringpersoninfo), true);
  }

  @Override
  protected final Object doInBackground(final Object... params) {
    String path = (String) params[0];
    final ApiClient service = ((ClientApp) resetUI.getApplication()).getService();
    final File f = resetUI.profileHelper.newTempFile();
    ApiResponse response = null;
    // When there is a new avatar, the name returned by uploadFile is sent as the picture;
    // otherwise the user's current picture name is sent again.
    if (resetUI.avatarBitmap != null) {
      FileStore.saveBitmap(resetUI.avatarBitmap, f);
      String picture = service.uploadFile(f.getAbsolutePath(), "user", "", "");
      response = service.postInquiry(path, buildParams(picture));

    } else {
      response = service.postInquiry(path, buildParams(resetUI.user.getPicture()));
    }
    return response;
  }

  @Override
  protected final void onProgressUpdate(final Object... params) {

  }

  @Override
  protected final void onPostExecute(final Object result) {
    ApiResponse response = (ApiResponse) result;
    resetUI.progressDialog.dismiss();
    if (response != null) {
      ResetPersonInfoUI.showUpdateResult(resetUI, response);
    }
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
  }

  private Map buildParams(String pictureName) {
    final Map params = CacheConfig.getInstance().getParams();
    params.put("rid", "19");
    params.put("nickname", resetUI.nicknameField.getText().toString());
    params.put("mood", resetUI.moodField.getText().toString());
    params.put("password", resetUI.passwordField.getText().toString());
    // A null or empty picture name leaves the picture key out of the request.
    if (pictureName != null && !pictureName.equals("")) {
      params.put("picture", pictureName);
    }
    params.put("email", resetUI.emailField.getText().toString());
    params.put("mobile", resetUI.phoneField.getText().toString());
    return params;
  }
}
