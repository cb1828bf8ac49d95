/*
 * Builds a framed overlay dialog with an ID label, a spinner listing IDs 1 to 303 and 1000 to
 * 1017, and start and close buttons. The spinner and both buttons get listener objects that
 * receive this dialog. queueStart posts a BattleRenderTask for the dialog to the host's GL view
 * event queue. setActive asks the GameScreen overlay to close this view with selectedId and
 * 7000000. The frame bitmap and host are held until the view is detached, when both are released.
 */
package jp.melnozo.amber_project_1.enemy;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class AccountIdDialog
extends BaseOverlayLayout {
	/**
	 * Loaded in the constructor and recycled in onDetachedFromWindow; frameDrawable wraps it as
	 * the dialog background.
	 */
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	/**
	 * Cleared on detach, so setActive and queueStart must only run while the dialog is attached.
	 */
	GameEngine host;
	/**
	 * Spinner labels, parallel to idValues: 303 entries for IDs 1..303 followed by 18 for
	 * 1000..1017, which fills all 321 slots exactly.
	 */
	private String[] idLabels = new String[18 + 303];
	int[] idValues = new int[18 + 303];
	/**
	 * selectedId starts at 1 and is passed to closeViewWithPending when the dialog closes.
	 */
	int selectedId, selectedIndex;

	public AccountIdDialog(final Context context, final GameEngine host, final float density, final int authority) {
		super(context);

		setGravity(Gravity.TOP | Gravity.LEFT);

		final Bitmap frameBitmap = this.frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		final Drawable frameDrawable = this.frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		}
		else {
			setBackground(frameDrawable);
		}

		this.host = host;

		selectedId = 1;
		{
			int index = 0;
			for (int a = 1; a <= 303; a += 1, index += 1) {//TODO 最大ID
				idLabels[index] = Integer.toString(a);
				idValues[index] = a;
			}
			// The running index carries over from the first loop, which leaves it at 303, so ID
			// 1000 lands at index 303 and 1017 at index 320.
			for (int a = 1000; a < 1018; a += 1, index += 1) {//TODO 最大ID
				idLabels[index] = Integer.toString(a);
				idValues[index] = a;
			}
		}

		final TextView labelView = new TextView(context);
		// This ID lets the spinner below place itself with RIGHT_OF and ALIGN_BASELINE relative to
		// the label.
		labelView.setId(1);
		labelView.setTextColor(ResourceHelper.getColor(R.color.White));
		labelView.setTypeface(SceneManager.typeface);
		// Sizes are dp values scaled by density into pixels, e.g. density 2 gives 40px text and
		// label margins of 48px left and 112px top.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * density);
		labelView.setText("エンカウントID：");//TODO 文字列
		final RelativeLayout.LayoutParams labelParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins((int) (24 * density), (int) (56 * density), 0, 0);//TODO マジックナンバー
		labelView.setLayoutParams(labelParams);
		addView(labelView);

		final Spinner idSpinner = new Spinner(context);
		final RelativeLayout.LayoutParams spinnerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.RIGHT_OF, labelView.getId());//TODO マジックナンバー
		spinnerParams.addRule(RelativeLayout.ALIGN_BASELINE, labelView.getId());//TODO マジックナンバー
		idSpinner.setLayoutParams(spinnerParams);
		addView(idSpinner);

		final ArrayAdapter spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, idLabels);
		idSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idSpinner.setPrompt("エンカウント");//TODO 文字列
		// Index 0 shows the label 1, which matches idValues[0] and the initial selectedId.
		idSpinner.setSelection(0);
		idSpinner.setOnItemSelectedListener(new PresetSelectListener(this));

		final Button startButton = new Button(context);
		startButton.setText("開始");//TODO 文字列
		startButton.setOnClickListener(new StartBattleClickListener(this));
		final RelativeLayout.LayoutParams startButtonParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Start sits bottom-left and close bottom-right, each inset 24dp from its side and 16dp
		// from the bottom.
		startButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		startButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		startButtonParams.setMargins((int) (24 * density), 0, 0, (int) (16 * density));//TODO マジックナンバー
		startButton.setLayoutParams(startButtonParams);
		addView(startButton);

		final Button closeButton = new Button(context);
		closeButton.setText("閉じる");//TODO 文字列
		closeButton.setOnClickListener(new CloseDialogClickListener(this));
		final RelativeLayout.LayoutParams closeButtonParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		closeButtonParams.setMargins(0, 0, (int) (24 * density), (int) (16 * density));//TODO マジックナンバー
		closeButton.setLayoutParams(closeButtonParams);
		addView(closeButton);
	}

	// the start itself runs through the view's event queue
	static void queueStart(final AccountIdDialog dialog) {
		// The task only receives the dialog and runs later from the view's queue, so host must
		// still be set when this is called.
		dialog.host.getGlView().queueEvent(new BattleRenderTask(dialog));
	}

	@Override
	public final void setActive(final boolean isActive) {
		// The cancel sound plays only when isActive is true; the close request is sent either way.
		if (isActive) {
			host.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		((GameScreen) host.getOverlay()).closeViewWithPending(selectedId, 7000000, false);//TODO マジックナンバー
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The background is detached before the bitmap is recycled, so the view keeps no drawable
		// backed by a recycled bitmap.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		}
		else {
			setBackground(null);
		}
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;

		host = null;
	}
}
