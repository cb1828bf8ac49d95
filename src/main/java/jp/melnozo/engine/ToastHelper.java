/*
 * Shows centred short or long toasts through a single Toast reference, cancelling the current one
 * first so a new message replaces it; the constructor builds a placeholder so the first cancel has
 * a target.
 */
package jp.melnozo.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {

	private Context context;
	private Toast toast;
	
	public ToastHelper(Context ctx) {
		context = ctx;
		toast = Toast.makeText(context, "dummy", Toast.LENGTH_SHORT);
	}
	
	public final void showShort(String text, int posY) {
		toast.cancel();
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	public final void showLong(String text, int posY) {
		toast.cancel();
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
}
