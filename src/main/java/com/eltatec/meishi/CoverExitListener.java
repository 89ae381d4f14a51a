/*
 * Closes the cover screen when the dialog button is pressed by finishing the activity the load
 * task holds.
 */
package com.eltatec.meishi;

import android.content.DialogInterface;

final class CoverExitListener implements DialogInterface.OnClickListener {
  final CoverLoadTask task;

  CoverExitListener(CoverLoadTask task) {
    this.task = task;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    task.coverUI.finish();
  }
}
