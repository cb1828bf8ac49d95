/*
 * Builds a hint popup on a frame bitmap, with a title view at the top, a button bar along the
 * bottom, and a list of twelve hints between them. Each hint's availability flag comes from a game
 * progress counter. Taps on rows go through `HintItemClickListener`, which opens a page, while
 * `setActive` closes the popup. Both check and clear the touch flag under the dialog's lock, so
 * only the first takes effect. Detaching from the window frees the frame bitmap and releases the
 * list adapter.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class HintOverlayDialog extends BaseOverlayLayout {
	private Context context;
	/**
	 * Package-visible so `HintItemClickListener` can reach the sound player and the overlay.
	 */
	GameEngine host;
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	private float density;
	private TitledMemoButtonView titleView;
	private PopupButtonBar footerView;
	private ListView hintList;
	
	HintOverlayDialog(Context p_context, GameEngine p_host, float p_scale) {
		super(p_context);
		context = p_context;
		host = p_host;
		density = p_scale;

		setGravity(Gravity.TOP | Gravity.LEFT);		
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}

		// 見出し
		titleView = new TitledMemoButtonView(p_context, density, ResourceHelper.getString(R.string.hint_title), ResourceHelper.getString(R.string.hint_header));
		// Id 1 is the id the list's BELOW rule refers to, which places the list under the title.
		titleView.setId(1);
		addView(titleView, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// ボタンバー
		footerView = new PopupButtonBar(p_context, density, 100);
		RelativeLayout.LayoutParams params = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(footerView, params);
		
		// リストビュー
		int listHeight = (int)(592f * density - titleView.getItemHeight() - footerView.getBarHeight());
		LayoutInflater inflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching it; the ListView is pulled out and added with
		// its own params further down.
		hintList = (ListView) inflater.inflate(R.layout.list_inside_overlay, this, false).findViewById(R.id.list_inside_overlay);
		hintList.setDividerHeight((int)(16f * density));
		hintList.setPadding(0, (int)(12f * density), 0, (int)(8f * density));
		params = createLayoutParams((int)(400f * density), listHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, 1);
		
		addView(hintList, params);
				
		List<String> hints = new ArrayList<String>();
		// One string per index from 0 to 11, looked up by the `hint_sub_` name prefix; the flags
		// below are built in the same order and count, one per index.
		for(int i = 0; i < 12; i++) {
			hints.add(ResourceHelper.getStringByNameIndex("hint_sub_", i));
		}

		// 進行カウンタから各ヒントの表示可否を決める
		GameState score = ((jp.melnozo.engine.SceneManager) host.getSceneManager()).getScore();
		
		List<Boolean> hintUnique = new ArrayList<Boolean>();

		// Hint 0 is always available. Each later flag tests one progress counter: e.g. hint 1
		// needs counter 0 to be at least 2, and hint 6 needs counter 17 or 18 above zero.
		hintUnique.add(true);
		
		if(score.getCounter(0) >= 2) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(4) > 0) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(4) >= 4) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(12) > 0) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(14) >= 3) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(17) > 0 || score.getCounter(18) > 0) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(18) >= 10) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(35) >= 2) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(40) > 0) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(41) >= 7) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		if(score.getCounter(55) >= 2) {
			hintUnique.add(true);
		} else {
			hintUnique.add(false);
		}
		
		// The adapter receives the flags and the strings as parallel lists; the listener is given
		// this dialog for its lock and touch state.
		hintList.setAdapter(new HintListAdapter(p_context, host, density, hintUnique, hints));
		hintList.setOnItemClickListener(new HintItemClickListener(this));
	}
	
	@Override
	public void setActive(boolean active) {
		// Any call closes the popup while touch is enabled; `active` only decides whether the
		// select sound plays.
		synchronized(this) {
			if(isTouchEnabled()) {
				// 効果音を再生
				if(active) {
					host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
				}
				// タッチを無効化
				disableTouch();
				((GameScreen) host.getOverlay()).closeViewWithPending(1, 7000000, true);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The background is cleared before the bitmap is recycled, so nothing draws the recycled
		// bitmap.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;
		// The adapter is detached from the list before its release, so the list no longer asks it
		// for views; it is cast to `Releasable` to be released.
		if(hintList != null && hintList.getAdapter() != null) {
			Releasable adapter = (Releasable) hintList.getAdapter();
			hintList.setAdapter(null);
			adapter.release();
		}
		// With the host and the bitmap gone, a detached dialog cannot be shown again with its
		// frame or sounds.
		host = null;
		context = null;
	}
}
