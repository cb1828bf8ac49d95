/*
 * When the permission explanation dialog is cancelled, this requests WRITE_EXTERNAL_STORAGE with
 * request code 0, so a dismissal reaches the same system prompt as the button.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionCancelListener
  implements DialogInterface.OnCancelListener
{
  private PermissionDialogRunnable dialog;
  
  PermissionCancelListener(PermissionDialogRunnable paramPermissionDialogRunnable)
  {
    dialog = paramPermissionDialogRunnable;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    ActivityCompat.requestPermissions(dialog.activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
  }
}
