/*
 * Builds a small overlay form in code: two labelled spinners choose a counter from 0 to 99 and a
 * value from 0 to 9, and two bottom buttons act or close. The spinner listeners write valueG and
 * valueH. performAction writes the value into the engine's game state, saves a snapshot through
 * the engine's play timer host, and closes this layer with 7000002. setActive closes the layer
 * with 7000000 instead.
 */
package jp.melnozo.amber_project_1.enemy;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * Debug flag editor (the scripts' @debugFlg): picks a counter (valueG) and a value (valueH) and
 * writes the value into the game state's counter, then reports 7000002.
 */
public final class OptionMenu extends BaseOverlayLayout {
	/**
	 * Everything here goes through it: sounds, the overlay, the scene manager and the store.
	 */
	final GameEngine host;
	/** The popup layer this editor sits on. */
	private final int selectedId;
	/**
	 * Both start at 0, the first item of each spinner; the listeners change them as choices are
	 * made.
	 */
	int valueG;
	int valueH;

	public OptionMenu(final Context context, final GameEngine host, final float density, final int authority) {
		super(context);
		setGravity(Gravity.TOP | Gravity.LEFT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground exists only from Jelly Bean on, so older devices use
			// setBackgroundDrawable; both get the same frame bitmap.
			setBackgroundDrawable(ResourceHelper.toDrawable(ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592)));
		} else {
			setBackground(ResourceHelper.toDrawable(ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592)));
		}
		this.host = host;
		selectedId = authority;

		// Row ids 1 and 2 are also the label view ids that the layout rules point at, which is how
		// row 2 hangs below row 1.
		addRow(context, density, 1, "フラグ番号：", numbers(100), new ValueSelectListenerG(this));
		addRow(context, density, 2, "値：", numbers(10), new ValueSelectListenerH(this));

		addButton(context, density, "変更", RelativeLayout.ALIGN_PARENT_LEFT, new ActionClickListener(this));
		addButton(context, density, "閉じる", RelativeLayout.ALIGN_PARENT_RIGHT, new DismissClickListener(this));
	}

	private static String[] numbers(final int count) {
		final String[] labels = new String[count];
		// Each label is its own index, so the chosen position equals the chosen number; numbers(3)
		// gives "0", "1" and "2".
		for (int i = 0; i < count; i++) {
			labels[i] = Integer.toString(i);
		}
		return labels;
	}

	/** A label and, right of it, a spinner of choices; row ids chain the rows downwards. */
	private void addRow(final Context context, final float density, final int id, final String label, final String[] choices,
			final AdapterView.OnItemSelectedListener listener) {
		final TextView labelView = new TextView(context);
		labelView.setId(id);
		labelView.setTextColor(ResourceHelper.getColor(R.color.White));
		labelView.setTypeface(SceneManager.typeface);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * density);
		labelView.setText(label);
		final RelativeLayout.LayoutParams labelParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Row 1 is placed by margins from the frame's top-left corner, so at density 2 it starts
		// 48 pixels right and 112 down; later rows sit 16 scaled pixels below the previous row,
		// aligned to its left edge.
		if (id == 1) {
			labelParams.setMargins((int) (24 * density), (int) (56 * density), 0, 0);
		} else {
			// Relies on the previous row's label having id - 1, so rows must be added in the order
			// 1, 2 and so on.
			labelParams.addRule(RelativeLayout.BELOW, id - 1);
			labelParams.addRule(RelativeLayout.ALIGN_LEFT, id - 1);
			labelParams.setMargins(0, (int) (16 * density), 0, 0);
		}
		addView(labelView, labelParams);

		final Spinner spinner = new Spinner(context);
		final RelativeLayout.LayoutParams spinnerParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.RIGHT_OF, id);
		spinnerParams.addRule(RelativeLayout.ALIGN_BASELINE, id);
		addView(spinner, spinnerParams);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(listener);
	}

	private void addButton(final Context context, final float density, final String text, final int side, final android.view.View.OnClickListener listener) {
		final Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		final RelativeLayout.LayoutParams params = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(side, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.setMargins((int) (24 * density), 0, (int) (24 * density), (int) (16 * density));
		addView(button, params);
	}

	/** Writes the chosen value into the chosen counter, saves the counters, and closes. */
	static void performAction(final OptionMenu menu) {
		// This is the engine's SceneManager, not the game's static class of the same name.
		final GameState state = ((jp.melnozo.engine.SceneManager) menu.host.getSceneManager()).getScore();
		// Index and value come straight from the spinner positions, so the index is 0 to 99 and
		// the value 0 to 9.
		state.setCounter(menu.valueG, menu.valueH);
		((GameDataStore) menu.host.getPlayTimerHost()).saveProgress(state.snapshot());
		((GameScreen) menu.host.getOverlay()).closeViewWithPending(menu.selectedId, 7000002, false);
	}

	@Override
	public final void setActive(final boolean isActive) {
		// The cancel sound plays only when called with true; the layer closes with 7000000 either
		// way.
		if (isActive) {
			host.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		((GameScreen) host.getOverlay()).closeViewWithPending(selectedId, 7000000, false);
	}
}
