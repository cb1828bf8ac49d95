/*
 * Returns the game to full screen by calling hideSystemUI on the activity held by the dialog
 * runnable it was built with.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;

/**
 * OK on the purchase result dialog: back to the full-screen game.
 */
final class BillingResultOkListener
  implements DialogInterface.OnClickListener
{
  private BillingResultDialogRunnable dialog;

  BillingResultOkListener(BillingResultDialogRunnable paramBillingResultDialogRunnable)
  {
    dialog = paramBillingResultDialogRunnable;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  dialog.activity.hideSystemUI();
  }
}
