/*
 * When the button of the permission explanation dialog is pressed, this requests
 * WRITE_EXTERNAL_STORAGE with request code 0 on the dialog's activity.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionOkListener
  implements DialogInterface.OnClickListener
{
  private PermissionDialogRunnable dialog;
  
  PermissionOkListener(PermissionDialogRunnable paramPermissionDialogRunnable)
  {
    dialog = paramPermissionDialogRunnable;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ActivityCompat.requestPermissions(dialog.activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
  }
}
