/*
 * Hides the system UI again when the button of the billing error dialog is pressed, using the
 * activity held by that dialog's runnable.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;

final class BillingErrorOkListener
  implements DialogInterface.OnClickListener
{
  private BillingErrorDialogRunnable dialog;
  
  BillingErrorOkListener(BillingErrorDialogRunnable paramBillingCancelDialogRunnable)
  {
    dialog = paramBillingCancelDialogRunnable;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  dialog.activity.hideSystemUI();
  }
}
