/*
 * Shows a framed popup about one companion: a title with its name, a status panel, a swappable
 * content area and an action bar pinned to the bottom, stacked in a RelativeLayout through view
 * ids 1 and 2. The content area depends on layoutMode and is replaced by running clearContent and
 * then buildContent: a scrolling detail view (0), an equipment list (1), a skill list (2) or three
 * face buttons (3). List taps come back through ItemClickListener2 and SkillClickListener, and
 * FaceButtonsView calls onNameEntered, onFaceCleared and loadFace. Edits are written through
 * GameDataStore or the scene's GameState, after which companion is reloaded or its data re-read
 * and the affected views are redrawn. Methods that hand control to another screen or dialog first
 * pass a synchronized touch check and then call disableTouch, so a second quick tap cannot open it
 * twice.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class CompanionOverlay extends BaseOverlayLayout {
	private Context context;
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	private float scale;
	/**
	 * Selects the panel between the status view and the action bar: 0 scroll detail, 1 equipment
	 * list, 2 skill list, 3 face buttons. After the constructor, every change goes through
	 * clearContent and then buildContent.
	 */
	private int layoutMode;
	/**
	 * Set by the opener. It picks the first layout, the status view variant, the adapter flags,
	 * the skill description types and how setActive closes the popup.
	 */
	int mode;
	private TitleView infoView;
	private CharacterStatusView statsView;
	/**
	 * Index used to fetch the companion: a sprite index in the stage layer when owned, otherwise a
	 * record index in GameDataStore. Face and name edits write back to the store with it.
	 */
	private int companionIndex;
	private boolean isOwned;
	GameSession companion;
	GameEngine session;
	ActionButtonBar skillView;
	private ScrollView scrollView;
	ListView list;
	private StatsView detailView;
	private FaceButtonsView faceButtons;
	/**
	 * Equipment row last tapped in onEquipItemClick.
	 */
	int selectedIndex;

	CompanionOverlay(Context context, GameEngine session, float scale, int companionOffset, boolean owned, int mode) {
		super(context);
		setGravity(Gravity.TOP | Gravity.LEFT);
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);

		// setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}

		this.context = context;
		this.session = session;
		this.scale = scale;
		this.companionIndex = companionOffset;
		this.isOwned = owned;
		this.mode = mode;

		// Modes 0 and 1 open on the scrolling detail view; every other mode opens on the skill
		// list.
		switch (this.mode) {
			case 0:
			case 1:
				layoutMode = 0;
				break;
			default:
				layoutMode = 2;
				break;
		}

		// Owned companions are read from the live stage layer; others are loaded from saved data.
		if (this.isOwned) {
			companion = ((SceneManager) this.session.getSceneManager()).getStageLayer().findSprite(companionIndex);
		} else {
			companion = ((GameDataStore) this.session.getPlayTimerHost()).loadItem(companionIndex);
		}

		String name = companion.getName();

		// info view
		infoView = new TitleView(this.context, this.scale, ResourceHelper.getStringWithArg(R.string.companion_info_title, name));
		// Ids 1 and 2 are what the BELOW rules refer to, so the title, status view and content
		// stack in that order.
		infoView.setId(1);

		addView(infoView, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// stats view
		switch (this.mode) {
			case 1:
			case 2:
				statsView = new CharacterStatusView(this.context, this.scale, 0, companion.getData(), companion.getAttackValues(), companion.getCounts());
				break;
			default:
				if (this.isOwned) {
					statsView = new CharacterStatusView(this.context, this.scale, 1, companion.getData(), companion.getAttackValues(), companion.getCounts());
				} else {
					statsView = new CharacterStatusView(this.context, this.scale, 2, companion.getData(), companion.getAttackValues(), companion.getCounts());
				}
				break;
		}

		statsView.setId(2);
		RelativeLayout.LayoutParams params = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 1);
		addView(statsView, params);

		//action bar
		skillView = new ActionButtonBar(this.context, this.scale, layoutMode);
		params = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(skillView, params);

		//content view
		int contentHeight = (int) (592 * this.scale - infoView.getItemHeight() - statsView.getViewHeight() - skillView.getBarHeight());

		switch(layoutMode) {
			case 0:
				scrollView = new ScrollView(this.context);
				params = createLayoutParams((int) (448 * this.scale), contentHeight);
				params.addRule(RelativeLayout.BELOW, 2);
				addView(scrollView, params);

				detailView = new StatsView(this.context, this.scale, companion.getAllValues());
				scrollView.addView(detailView);
				break;
			default:
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with attachToRoot false, so this overlay adds it itself with the params
				// below.
				list = (ListView) inflater.inflate(R.layout.list_inside_overlay, this, false).findViewById(R.id.list_inside_overlay);
				// Divider and padding are design pixels multiplied by scale, like every size here.
				list.setDividerHeight((int) (4 * scale));
				list.setPadding(0, (int) (12 * scale), 0, (int) (8 * scale));
				params = createLayoutParams((int) (400 * scale), contentHeight);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.BELOW, 2);
				addView(list, params);

				showSkillList();
				break;
		}
	}

	// tap on an equipment slot: opens the picker for that slot
	void onEquipItemClick(int position) {
		// The lock plus the touch check let only the first of several quick taps through.
		// disableTouch then keeps later taps from opening a second picker.
		synchronized (this) {
			if (isTouchEnabled()) {
				session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
				disableTouch();
				selectedIndex = position;

				// Valid only while layoutMode is 1, where the list holds an EquipListAdapter. The
				// row's rarity level and item type are passed on to the picker.
				EquipListAdapter adapter = (EquipListAdapter) list.getAdapter();
				int type = adapter.getRarityLevel(selectedIndex);
				int slot = adapter.getItemType(selectedIndex);

				((GameScreen) session.getOverlay()).showItemSelectPopup(type, slot);
			}
		}
	}

	// tap on a skill row: shows its description with the matching action
	void onSkillItemClick(int position) {
		// Description type for the action bar; it stays 2 unless a rule below changes it.
		int type = 2;
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) list.getAdapter();

		// When toggleSelection returns false, the bar goes back to its plain mode through
		// resetMode instead of showing a description.
		if (adapter.toggleSelection(position)) {
			SkillData cardData = companion.getCard(position);

			// In mode 2, type 1 needs card flag 11, a level above 0 and companion flag 0 all at
			// once; otherwise it stays 2. Other modes use 4 for rows 0 and 1 and 3 from row 2 on,
			// so tapping row 3 gives type 3.
			if (mode == 2) {
				if (cardData.hasFlag(11) && cardData.getLevel() > 0 && companion.getFlag(0)) {
					type = 1;
				}
			} else {
				type = (position >= 2 ? 3 : 4);
			}

			// The description string is looked up by the prefix plus the card's first value.
			skillView.setText(ResourceHelper.getStringByNameIndex("skill_des_", cardData.getValue(0)), type);
		} else {
			skillView.resetMode();
		}

		// Both redraws are needed: the bar shows its new text or mode, and the list shows the
		// changed selection.
		skillView.invalidate();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tears down the panel of the current layoutMode, so it must run before layoutMode changes. A
	 * null field means that panel is not present, and nothing happens.
	 */
	private void clearContent() {
		switch (layoutMode) {
			case 0:
				if (null != scrollView) {
					scrollView.removeAllViews();
					detailView = null;
					removeView(scrollView);
					scrollView = null;
				}
				break;
			case 1:
			case 2:
				if (null != list) {
					removeView(list);

					// The adapter is detached from the list before release, so the list no longer
					// calls into it.
					if (list.getAdapter() != null) {
						Releasable adapter = (Releasable) list.getAdapter();
						list.setAdapter(null);
						adapter.release();
					}

					list = null;
				}
				break;
			case 3:
				if (null != faceButtons) {
					removeView(faceButtons);
					faceButtons = null;
				}
				break;
		}
	}

	private void buildContent() {
		// Builds the panel for the current layoutMode under the status view, recomputing the free
		// height the same way as the constructor.
		int contentHeight = (int) (592 * scale - infoView.getItemHeight() - statsView.getViewHeight() - skillView.getBarHeight());

		switch (layoutMode) {
			case 0:
				scrollView = new ScrollView(context);
				RelativeLayout.LayoutParams params = createLayoutParams((int) (448 * scale), contentHeight);
				params.addRule(RelativeLayout.BELOW, 2);
				addView(scrollView, params);

				detailView = new StatsView(context, scale, companion.getAllValues());
				scrollView.addView(detailView);
				break;
			case 1: {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				list = (ListView) inflater.inflate(R.layout.list_inside_overlay, this, false).findViewById(R.id.list_inside_overlay);
				list.setDividerHeight((int) (4 * scale));
				list.setPadding(0, (int) (12 * scale), 0, (int) (8 * scale));
				RelativeLayout.LayoutParams params2 = createLayoutParams((int)(400 * scale), contentHeight);
				params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params2.addRule(RelativeLayout.BELOW, 2);
				addView(list, params2);

				// Cases 1 and 2 share the same list setup and differ only in the adapter they
				// load.
				showItemList();
				break;
			}
			case 2: {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				list = (ListView) inflater.inflate(R.layout.list_inside_overlay, this, false).findViewById(R.id.list_inside_overlay);
				list.setDividerHeight((int) (4 * scale));
				list.setPadding(0, (int) (12 * scale), 0, (int) (8 * scale));
				RelativeLayout.LayoutParams params2 = createLayoutParams((int)(400 * scale), contentHeight);
				params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params2.addRule(RelativeLayout.BELOW, 2);
				addView(list, params2);

				showSkillList();
				break;
			}
			case 3: {
				faceButtons = new FaceButtonsView(context, scale);
				// Only the width is fixed here; FaceButtonsView measures itself at 448 by 352
				// scaled.
				RelativeLayout.LayoutParams params2 =
					createLayoutParams((int) (448 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);

				params2.addRule(RelativeLayout.BELOW, 2);
				addView(faceButtons, params2);
				break;
			}
		}
	}

	private void showItemList() {
		// Takes the first six equipment slots in slot order, so getSlots must have at least six
		// entries. Empty slots go into the list unchanged.
		ItemData[] items = companion.getSlots();
		List<ItemData> itemList = new ArrayList<ItemData>();

		for (int i = 0; i < 6; i++) {
			itemList.add(items[i]);
		}

		EquipListAdapter adapter = null;

		// The boolean passed to the adapter is false only in mode 0.
		switch (mode) {
			case 0:
				adapter = new EquipListAdapter(context, session, scale, false, itemList);
				break;
			default:
				adapter = new EquipListAdapter(context, session, scale, true, itemList);
				break;
		}

		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickListener2(this));
	}

	private void showSkillList() {
		// Builds a six-entry list of card ids, using -1 for an empty card slot, so the adapter
		// always receives six rows.
		SkillData[] cards = companion.getCards();
		List<Integer> idList = new ArrayList<Integer>();

		for (int i = 0; i < 6; i++) {
			if (cards[i] != null) {
				idList.add(cards[i].getId());
			} else {
				idList.add(-1);
			}
		}

		ActiveSkillListAdapter adapter = null;

		// Mode 0 passes 1 as the last int argument; all other modes pass 0.
		switch (mode) {
			case 0:
				adapter = new ActiveSkillListAdapter(context, session, scale, 0, 1, idList);
				break;
			default:
				adapter = new ActiveSkillListAdapter(context, session, scale, 0, 0, idList);
				break;
		}

		list.setAdapter(adapter);
		list.setOnItemClickListener(new SkillClickListener(this));
	}

	/**
	 * Switches to the face buttons; calling it again while they show does nothing, not even the
	 * sound.
	 */
	public final void showFaceButtons() {
		if (layoutMode != 3) {
			session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
			clearContent();
			layoutMode = 3;
			buildContent();
			// The action bar selection is cleared along with the old panel.
			skillView.clearSelection();
			skillView.invalidate();
		}
	}

	/**
	 * Switches to the panel for any layoutMode value; asking for the current one does nothing.
	 */
	public final void setMode(int index) {
		if (index != layoutMode) {
			session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
			clearContent();
			layoutMode = index;
			buildContent();
		}
	}

	public final void swapSkills(int index, int index2) {
		// Passes both indices and the scene's GameState to GameDataStore.equipUnit. It then copies
		// the updated six slots into the existing equipment adapter and refreshes the party
		// display from the state's scores, so it works only while the equipment list is shown.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_EQUIP);

		GameState state = ((SceneManager) session.getSceneManager()).getScore();
		((GameDataStore) session.getPlayTimerHost()).equipUnit(companion, index, index2, state);

		// refresh
		ItemData[] items = companion.getSlots();
		List<ItemData> itemList = new ArrayList<ItemData>();

		for (int i = 0; i < 6; i++) {
			itemList.add(items[i]);
		}

		EquipListAdapter adapter = (EquipListAdapter) list.getAdapter();
		adapter.setItems(itemList);

		((GameScreen) session.getOverlay()).refreshParty(state.getScores());
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void setActive(boolean visible) {
		// Closes the popup; visible only decides whether the select sound plays. Modes 1 and 2
		// close through closeViewWithPending, all others through closeView.
		synchronized (this) {
			if (isTouchEnabled()) {
				if (visible) {
					session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
				}

				disableTouch();

				GameScreen gameScreen = (GameScreen) session.getOverlay();

				switch (mode) {
					case 1:
					case 2:
						gameScreen.closeViewWithPending(1, 7000000, true);
						break;
					default:
						gameScreen.closeView(2, -1, false);
						break;
				}
			}
		}
	}

	public final void applyFaceImage(final byte[] data) {
		// Stores the given image bytes as this companion's icon, then reloads the companion from
		// the store. The status portrait and the popup at view slot 1 then show the saved data.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		GameDataStore store = ((GameDataStore) session.getPlayTimerHost());
		store.setItemIcon(companionIndex, data);

		// refresh stats
		companion = null;
		companion = store.loadItem(companionIndex);
		statsView.setPortrait(companion.getData());
		statsView.invalidate();
		((CompanionSelectPopup) ((GameScreen) session.getOverlay()).getView(1)).refresh();
	}

	public final void onNameEntered() {
		synchronized (this) {
			if (isTouchEnabled()) {
				session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				disableTouch();

				// The current name is saved under enteredName before the info view opens;
				// restoreName reads the same key back.
				session.getPrefs().setString("enteredName", companion.getName());
				((GameScreen) session.getOverlay()).showInfoAt(2);
			}
		}
	}

	public final void equipSkill(int index) {
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_EQUIP);

		GameState state = ((SceneManager)session.getSceneManager()).getScore();
		((GameDataStore) session.getPlayTimerHost()).unequipUnit(companion, index, state);

		// refresh
		ItemData[] items = companion.getSlots();
		List<ItemData> itemList = new ArrayList<ItemData>();

		for (int i = 0; i < 6; i++) {
			itemList.add(items[i]);
		}

		EquipListAdapter adapter = (EquipListAdapter) list.getAdapter();
		adapter.setItems(itemList);

		((GameScreen) session.getOverlay()).refreshParty(state.getScores());
		adapter.notifyDataSetChanged();
	}

	public final void restoreName() {
		// Writes the name stored under enteredName to this companion's record, reloads the record,
		// and updates the title and the popup at view slot 1.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		String name = session.getPrefs().getString("enteredName", "");
		GameDataStore store = (GameDataStore) session.getPlayTimerHost();
		store.setItemName(companionIndex, name);

		// refresh name
		companion = null;
		companion = store.loadItem(companionIndex);
		infoView.setText(ResourceHelper.getStringWithArg(R.string.companion_info_title, companion.getName()));
		infoView.invalidate();
		((CompanionSelectPopup) ((GameScreen) session.getOverlay()).getView(1)).refresh();
	}

	public final void onFaceCleared() {
		synchronized (this) {
			if (isTouchEnabled()) {
				session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				disableTouch();
				// Resetting selectedFaceId to -1 makes createFaceImage report an error until a
				// face is chosen again.
				session.getPrefs().setInt("selectedFaceId", -1);
				((GameScreen) session.getOverlay()).showChoice(2);
			}
		}
	}

	public final void createFaceImage() {
		// Builds a 64x64 portrait for the chosen face id by layering background, face tile and
		// frame. It stores the result as PNG bytes and refreshes the same way as applyFaceImage.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		final int faceId = session.getPrefs().getIntValue("selectedFaceId", -1);

		if (faceId < 0) {
			session.getHelper().showShort(ResourceHelper.getString(R.string.error_101), 17);
		} else {
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			Bitmap face = ResourceHelper.loadBitmap(R.drawable.atlas_face);
			Bitmap frame = ResourceHelper.loadBitmap(R.drawable.face_frame);
			Bitmap back = ResourceHelper.loadBitmap(R.drawable.face_back);
			Bitmap dest = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

			// The atlas is a grid of 64-pixel tiles, five tiles wide, and shifting by 6 multiplies
			// by 64. Face 7 gives column 2, row 1, so the source is (128, 64)-(192, 128).
			int faceCol = faceId % 5;
			int faceRow = faceId / 5;
			int faceX = faceCol << 6;
			int faceY = faceRow << 6;

			Rect source = new Rect(faceX, faceY, faceX + 64, faceY + 64);
			Rect source2 = new Rect(0, 0, 64, 64);
			Rect destination = new Rect(0, 0, 64, 64);
			Canvas canvas = new Canvas(dest);

			// Draw order sets the stacking: background first, the face over it, and the frame on
			// top.
			canvas.drawBitmap(back, source2, destination, paint);
			canvas.drawBitmap(face, source, destination, paint);
			canvas.drawBitmap(frame, source2, destination, paint);

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value is ignored.
			dest.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			byte[] newData = outStream.toByteArray();

			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The bitmaps are recycled only after the PNG bytes have been copied out of dest.
			dest.recycle();
			back.recycle();
			frame.recycle();
			face.recycle();

			GameDataStore store = ((GameDataStore) session.getPlayTimerHost());
			store.setItemIcon(companionIndex, newData);

			// refresh stats
			companion = null;
			companion = store.loadItem(companionIndex);
			statsView.setPortrait(companion.getData());
			statsView.invalidate();
			((CompanionSelectPopup) ((GameScreen) session.getOverlay()).getView(1)).refresh();
		}
	}

	public final void loadFace() {
		synchronized (this) {
			if (isTouchEnabled()) {
				// Opens the face loading screen for this companion index, behind the touch check.
				session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				disableTouch();
				((GameScreen) session.getOverlay()).showFaceLoad(companionIndex);
			}
		}
	}

	public final void showMoveDialog() {
		synchronized (this) {
			if (isTouchEnabled()) {
				session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				disableTouch();

				int id = companion.getId();
				SceneManager scnMgr = (SceneManager) session.getSceneManager();
				GameDataStore store = (GameDataStore) session.getPlayTimerHost();
				// applyStatus decides the move: 1 asks to move to the front, 2 to the back, and
				// any other result opens no dialog.
				int canMove = scnMgr.getStageLayer().applyStatus(store, id);

				GameScreen gameScreen = (GameScreen) session.getOverlay();

				switch (canMove) {
					case 1:
						gameScreen.openAltDialog(2, 1,
								ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.move_to_front),
								false);
						break;
					case 2:
						gameScreen.openAltDialog(2, 1,
								ResourceHelper.getString(R.string.confirm_title), ResourceHelper.getString(R.string.move_to_back),
								false);
						break;
				}
			}
		}
	}

	public final void confirmSkill() {
		// Records the companion and the selected skill card in the scene's GameState before
		// showing status view 1; refreshSkill later reads the card back from there.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		GameState state = ((SceneManager) session.getSceneManager()).getScore();
		state.setStage(companion);

		int index = ((ActiveSkillListAdapter) list.getAdapter()).getSelectedPosition();
		SkillData cardData = companion.getCard(index);
		state.setEnemy(cardData);

		synchronized (this) {
			if (isTouchEnabled()) {
				disableTouch();
				((GameScreen) session.getOverlay()).showStatusView(1);
			}
		}
	}

	public final void refreshSkill() {
		// Reads back the card stored by confirmSkill. The description type is 1 when its level is
		// above 0 and 2 otherwise, and the status view then takes the companion's current attack
		// values and counts.
		SkillData cardData = ((SceneManager) session.getSceneManager()).getScore().getEnemy();

		if (cardData.getLevel() > 0) {
			skillView.setText(ResourceHelper.getStringByNameIndex("skill_des_", cardData.getValue(0)), 1);
		} else {
			skillView.setText(ResourceHelper.getStringByNameIndex("skill_des_", cardData.getValue(0)), 2);
		}

		statsView.setValues(companion.getAttackValues(), companion.getCounts());
		((ActiveSkillListAdapter) list.getAdapter()).notifyDataSetChanged();
		statsView.invalidate();
		skillView.invalidate();
	}

	public final void applySkills() {
		// Moves the selected skill up through the adapter; a null result means nothing moved.
		// Otherwise settings[1] and settings[2] go to adjustUnitCounter and the cards are reloaded
		// by companion id. settings[0] is the row whose description is shown, typed by the same
		// rule as onSkillItemClick.
		session.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) list.getAdapter();
		int[] settings = adapter.moveSelectionUp();

		if (settings != null) {
			GameDataStore store = ((GameDataStore) session.getPlayTimerHost());
			store.adjustUnitCounter(settings[1], settings[2]);
			SkillData[] cards = store.loadEnemies(companion.getId());
			companion.setCards(cards);

			int i = settings[0];
			int type = (i >= 2 ? 3 : 4);
			SkillData cardData = companion.getCard(i);
			skillView.setText(ResourceHelper.getStringByNameIndex("skill_des_", cardData.getValue(0)), type);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// The background is removed before the frame bitmap is recycled, so nothing draws the
		// recycled bitmap.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}

		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;

		// Releases the adapter of whichever list is still attached, in the same way clearContent
		// does.
		if (list != null && list.getAdapter() != null) {
			Releasable adapter = (Releasable) list.getAdapter();
			list.setAdapter(null);
			adapter.release();
		}

		// Dropping these references releases the companion, engine and context once the popup is
		// detached.
		companion = null;
		session = null;
		context = null;
	}
}
