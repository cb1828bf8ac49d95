/*
 * Lays out a 448x320-unit frame with a title at the top, a button bar pinned to the bottom and a
 * centered description filling the gap between them. Choices arrive through onOptionSelected.
 * Options 0 and 1 start an activity for a result under REQUEST_PICTURE or REQUEST_PHOTO and leave
 * this popup open, and any other option closes it. setActive closes this popup's layer and
 * re-enables touch on parentLayer, so both layer numbers must name views open on the GameScreen.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * Takes an adventurer's portrait from the device: 0 a saved picture, 1 a new photo, 2 back. The
 * activity receives the picture and hands it to the adventurer's detail popup.
 */
public final class FaceLoadPopup extends BaseOverlayLayout {
	/** Request codes of the picture the activity asks for. */
	public static final int REQUEST_PICTURE = 30;
	public static final int REQUEST_PHOTO = 31;

	private final GameEngine game;
	private final int layer;
	private final int parentLayer;

	FaceLoadPopup(Context context, GameEngine game, float scale, int layer, int parentLayer, int companionId) {
		super(context);
		this.game = game;
		this.layer = layer;
		this.parentLayer = parentLayer;
		// setBackground exists only from API 16, so older systems use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(ResourceHelper.toDrawable(ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320)));
		} else {
			setBackground(ResourceHelper.toDrawable(ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320)));
		}
		TitleView title = new TitleView(context, scale, ResourceHelper.getString(R.string.reface_title));
		// Id 1 lets the description be placed BELOW the title.
		title.setId(1);
		addView(title, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		PopupButtonBar buttonBar = new PopupButtonBar(context, scale, 13);
		RelativeLayout.LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		addView(buttonBar, params);
		TextView text = new TextView(context);
		text.setTypeface(SceneManager.typeface);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * scale);
		text.setTextColor(ResourceHelper.getColor(R.color.White));
		text.setGravity(Gravity.CENTER);
		text.setWidth((int) (448f * scale));
		// Example: at scale 2, with a 60 px title and a 100 px bar, the text gets 640 - 160 = 480
		// px of height.
		text.setHeight((int) (320f * scale - title.getItemHeight() - buttonBar.getBarHeight()));
		text.setText(ResourceHelper.getString(R.string.face_load_des));
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, 1);
		addView(text, params);
	}

	final void onOptionSelected(int option) {
		switch (option) {
		case 0:
			game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
			// Any image type may be chosen, and the result returns to the activity under
			// REQUEST_PICTURE.
			game.getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
			break;
		case 1:
			game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
			// The camera result returns to the activity under REQUEST_PHOTO.
			game.getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
			break;
		default:
			// Any other option acts as back and closes the popup with the cancel sound.
			setActive(true);
			break;
		}
	}

	/** Closes this popup and gives touch back to the adventurer's detail below it. */
	@Override
	public final void setActive(boolean playSound) {
		if (playSound) {
			game.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		GameScreen screen = (GameScreen) game.getOverlay();
		// Touch is given back to the parent view before this layer closes.
		screen.getView(parentLayer).enableTouch();
		screen.closeView(layer, -1, false);
	}
}
