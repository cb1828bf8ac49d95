/*
 * Shows the billing error alert with the response code filled into its message; both the button
 * and a cancel hide the system UI again through the shared activity field.
 */
package jp.melnozo.amber_project_1;

import android.app.AlertDialog;

import jp.melnozo.graphics2.ResourceHelper;

final class BillingErrorDialogRunnable
  implements Runnable
{
  final MainActivity activity;
  private MainActivity dialogContext;
  private int errorCode;
  
  BillingErrorDialogRunnable(MainActivity aActivity, MainActivity aContext, int aErrorCode)
  {
    activity = aActivity;
    
    dialogContext = aContext;
    errorCode = aErrorCode;
  }
  
  @Override
  public final void run()
  {
    // The raw errorCode is formatted into the message as an integer, so the user sees the billing
    // response number.
    new AlertDialog.Builder(dialogContext).setTitle(ResourceHelper.getString(R.string.billing_error_title)).setMessage(ResourceHelper.formatStringInt(R.string.billing_error_msg, errorCode)).setPositiveButton(17039370, new BillingErrorOkListener(this)).setOnCancelListener(new BillingErrorCancelListener(this)).create().show();
  }
}
