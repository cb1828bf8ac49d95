/*
 * Shows the permission explanation alert; both its button and a cancel go on to request the
 * storage permission through the activity held here.
 */
package jp.melnozo.amber_project_1;

import android.app.AlertDialog;

import jp.melnozo.graphics2.ResourceHelper;

final class PermissionDialogRunnable implements Runnable
{
	final MainActivity activity;

	PermissionDialogRunnable(MainActivity paramMainActivity, MainActivity paramMainActivity2)
	{
		// Only the second MainActivity argument is kept; it is both the dialog context and the
		// activity that requests the permission.
		activity = paramMainActivity2;
	}

	@Override
	public final void run()
	{
		new AlertDialog.Builder(activity).setTitle(ResourceHelper.getString(R.string.permission_title)).setMessage(ResourceHelper.getString(R.string.permission_msg)).setPositiveButton(17039370, new PermissionOkListener(this)).setOnCancelListener(new PermissionCancelListener(this)).create().show();
	}
}
