/*
 * Retries the cover load from the failure dialog by dismissing the dialog and running a new
 * CoverLoadTask, because an AsyncTask instance cannot execute twice.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class CoverRetryListener implements DialogInterface.OnClickListener {
  final CoverLoadTask task;

  CoverRetryListener(CoverLoadTask task) {
    this.task = task;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    CoverLoadTask task = new CoverLoadTask(this.task.coverUI);
    task.execute(new String[0]);
  }
}
