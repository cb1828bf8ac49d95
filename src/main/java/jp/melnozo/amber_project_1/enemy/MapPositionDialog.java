/*
 * Builds a framed overlay dialog that picks a map area and X and Y coordinates, with a move button
 * and a close button. AreaSelectedListener writes the chosen area ID into mapId. The X and Y
 * spinners report to ValueSelectListener and RoundSelectListener. moveToSelectedPosition hands
 * mapId, posX and posY to the score object's setLayout and closes with code 7000002. setActive
 * closes with 7000000 and plays the cancel sound when asked. The frame bitmap and host are held
 * until the view is detached.
 */
package jp.melnozo.amber_project_1.enemy;

import android.content.Context;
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
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class MapPositionDialog
extends BaseOverlayLayout {
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	/**
	 * Cleared on detach; setActive and moveToSelectedPosition both dereference it, so they must
	 * run while the dialog is attached.
	 */
	GameEngine host;
	/**
	 * mapId, posX and posY start at 0 as int fields. The constructor sets only selectedId, to 1,
	 * and that value is passed to closeViewWithPending.
	 */
	int selectedId, mapId, posX, posY;
	/**
	 * Parallel to areaNames: index i of the area spinner maps to areaIds[i], so adding an area
	 * means adding it to both arrays in the same order.
	 */
	final int[] areaIds = new int[] { 1, 2, 3, 4, 5, 100, 101, 102, 103, 104 };//TODO エリア数
	/**
	 * Each name is fetched with the same number as the areaIds entry at its index. These
	 * initializers run after super() and before the constructor body.
	 */
	private final String[] areaNames = new String[] {
		ResourceHelper.getStringByNameIndex("area_name_", 1),
		ResourceHelper.getStringByNameIndex("area_name_", 2),
		ResourceHelper.getStringByNameIndex("area_name_", 3),
		ResourceHelper.getStringByNameIndex("area_name_", 4),
		ResourceHelper.getStringByNameIndex("area_name_", 5),
		ResourceHelper.getStringByNameIndex("area_name_", 100),
		ResourceHelper.getStringByNameIndex("area_name_", 101),
		ResourceHelper.getStringByNameIndex("area_name_", 102),
		ResourceHelper.getStringByNameIndex("area_name_", 103),
		ResourceHelper.getStringByNameIndex("area_name_", 104)
	};
	/**
	 * Forty labels, 0 through 39, shared by the X and Y spinners, so a spinner position equals the
	 * coordinate it shows; for example, position 12 shows 12.
	 */
	private final String[] coordinateLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34", "35", "36", "37", "38", "39" };//TODO 40マス

	public MapPositionDialog(final Context context, final GameEngine host, final float density, final int authority) {
		super(context);

		setGravity(Gravity.TOP | Gravity.LEFT);

		final Bitmap frameBitmap = this.frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		final Drawable frameDrawable = this.frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// Below API 16 only setBackgroundDrawable exists, so the version check picks the call that
		// is available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			(this).setBackgroundDrawable(frameDrawable);
		}
		else {
			(this).setBackground(frameDrawable);
		}

		this.host = host;

		selectedId = 1;

		// One pixel size serves all three labels, e.g. 30px at density 1.5.
		final float textSize = 20 * density;
		final TextView areaLabelView = new TextView(context);
		// IDs 1, 2 and 3 chain the rows: the X label sits BELOW ID 1, the Y label sits BELOW ID 2,
		// and each spinner is RIGHT_OF its own label, so these IDs must stay distinct.
		areaLabelView.setId(1);
		areaLabelView.setTextColor(ResourceHelper.getColor(R.color.White));
		// Two SceneManager classes are used here. The imported engine class supplies getScore, and
		// the app's class, written fully qualified, supplies the typeface and sound constants.
		areaLabelView.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		areaLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		areaLabelView.setText("マップID：");//TODO 文字列
		final RelativeLayout.LayoutParams areaLabelParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only this first label has absolute margins; the rows below take its left edge through
		// ALIGN_LEFT.
		areaLabelParams.setMargins((int) (24 * density), (int) (56 * density), 0, 0);//TODO マジックナンバー
		areaLabelView.setLayoutParams(areaLabelParams);
		addView(areaLabelView);

		final Spinner areaSpinner = new Spinner(context);
		final RelativeLayout.LayoutParams areaSpinnerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		areaSpinnerParams.addRule(RelativeLayout.RIGHT_OF, areaLabelView.getId());//TODO マジックナンバー
		areaSpinnerParams.addRule(RelativeLayout.ALIGN_BASELINE, areaLabelView.getId());//TODO マジックナンバー
		areaSpinner.setLayoutParams(areaSpinnerParams);
		addView(areaSpinner);

		// The area spinner shows areaNames, while AreaSelectedListener looks up areaIds at the
		// same position.
		final ArrayAdapter areaSpinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, areaNames);
		areaSpinner.setAdapter(areaSpinnerAdapter);
		areaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setPrompt("マップID");//TODO 文字列
		// Position 0 is area 1, the first entry of areaIds.
		areaSpinner.setSelection(0);
		areaSpinner.setOnItemSelectedListener(new AreaSelectedListener(this));

		final TextView xLabelView = new TextView(context);
		xLabelView.setId(2);
		xLabelView.setTextColor(ResourceHelper.getColor(R.color.White));
		xLabelView.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		xLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		xLabelView.setText("X：");//TODO 文字列
		final RelativeLayout.LayoutParams xLabelParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		xLabelParams.addRule(RelativeLayout.BELOW, areaLabelView.getId());//TODO マジックナンバー
		xLabelParams.addRule(RelativeLayout.ALIGN_LEFT, areaLabelView.getId());//TODO マジックナンバー
		// A 16dp top margin separates each row from the one above, e.g. 32px at density 2.
		xLabelParams.setMargins(0, (int) (16 * density), 0, 0);//TODO マジックナンバー
		xLabelView.setLayoutParams(xLabelParams);
		addView(xLabelView);

		final Spinner xSpinner = new Spinner(context);
		final RelativeLayout.LayoutParams xSpinnerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		xSpinnerParams.addRule(RelativeLayout.RIGHT_OF, xLabelView.getId());//TODO マジックナンバー
		xSpinnerParams.addRule(RelativeLayout.ALIGN_BASELINE, xLabelView.getId());//TODO マジックナンバー
		xSpinner.setLayoutParams(xSpinnerParams);
		addView(xSpinner);

		final ArrayAdapter xSpinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, coordinateLabels);
		xSpinner.setAdapter(xSpinnerAdapter);
		xSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		xSpinner.setPrompt("X座標");//TODO 文字列
		xSpinner.setSelection(0);
		xSpinner.setOnItemSelectedListener(new ValueSelectListener(this));

		final TextView yLabelView = new TextView(context);
		yLabelView.setId(3);
		yLabelView.setTextColor(ResourceHelper.getColor(R.color.White));
		yLabelView.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		yLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		yLabelView.setText("Y：");//TODO 文字列
		final RelativeLayout.LayoutParams yLabelParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		yLabelParams.addRule(RelativeLayout.BELOW, xLabelView.getId());//TODO マジックナンバー
		yLabelParams.addRule(RelativeLayout.ALIGN_LEFT, xLabelView.getId());//TODO マジックナンバー
		yLabelParams.setMargins(0, (int) (16 * density), 0, 0);//TODO マジックナンバー
		yLabelView.setLayoutParams(yLabelParams);
		addView(yLabelView);

		final Spinner ySpinner = new Spinner(context);
		final RelativeLayout.LayoutParams ySpinnerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ySpinnerParams.addRule(RelativeLayout.RIGHT_OF, yLabelView.getId());//TODO マジックナンバー
		ySpinnerParams.addRule(RelativeLayout.ALIGN_BASELINE, yLabelView.getId());//TODO マジックナンバー
		ySpinner.setLayoutParams(ySpinnerParams);
		addView(ySpinner);

		final ArrayAdapter ySpinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, coordinateLabels);
		ySpinner.setAdapter(ySpinnerAdapter);
		ySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ySpinner.setPrompt("Y座標");//TODO 文字列
		ySpinner.setSelection(0);
		ySpinner.setOnItemSelectedListener(new RoundSelectListener(this));

		final Button saveButton = new Button(context);
		saveButton.setText("移動");//TODO 文字列
		// SaveClickListener receives this dialog. The button sits bottom-left, mirrored by the
		// close button bottom-right, both 24dp from their side and 16dp from the bottom.
		saveButton.setOnClickListener(new SaveClickListener(this));
		final RelativeLayout.LayoutParams saveButtonParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		saveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		saveButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		saveButtonParams.setMargins((int) (24 * density), 0, 0, (int) (16 * density));//TODO マジックナンバー
		saveButton.setLayoutParams(saveButtonParams);
		addView(saveButton);

		final Button closeButton = new Button(context);
		closeButton.setText("閉じる");//TODO 文字列
		closeButton.setOnClickListener(new CloseClickListener(this));
		final RelativeLayout.LayoutParams closeButtonParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		closeButtonParams.setMargins(0, 0, (int) (24 * density), (int) (16 * density));//TODO マジックナンバー
		closeButton.setLayoutParams(closeButtonParams);
		addView(closeButton);
	}

	// moves to the selected map and position, then closes the dialog
	static void moveToSelectedPosition(final MapPositionDialog dialog) {
		((SceneManager) dialog.host.getSceneManager()).getScore().setLayout(dialog.mapId, dialog.posX, dialog.posY);
		((GameScreen) dialog.host.getOverlay()).closeViewWithPending(dialog.selectedId, 7000002, false);//TODO マジックナンバー
	}

	@Override
	public final void setActive(final boolean isActive) {
		// The cancel sound plays only when isActive is true; the close request with 7000000 is
		// sent in both cases.
		if (isActive) {
			host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_CANCEL);
		}
		((GameScreen) host.getOverlay()).closeViewWithPending(selectedId, 7000000, false);//TODO マジックナンバー
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The background is cleared before recycle() so no drawable keeps pointing at the recycled
		// bitmap, and host is dropped last.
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
