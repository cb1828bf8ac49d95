/*
 * Adapts a list of save-slot maps to rows holding a face thumbnail, a time text and a star,
 * reusing inflated rows through SaveSlotViewHolder. Each map is read with the keys slotId,
 * timeData and clearFlg, and slotId must be a numeric String. Thumbnails are decoded from the
 * slot's save blob, scaled to 64dp and kept in the scene manager's shared texture cache under
 * slot_face_ plus the slot ID. One selected position, -1 for none, is flipped by toggleSelection,
 * drawn as a rose frame and read back by getSelectedSlotId.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

public final class SaveSlotListAdapter
extends BaseAdapter
implements Releasable {
	private GameEngine host;
	private LayoutInflater inflater;
	private List slots;
	/**
	 * -1 means no slot is selected; getSelectedSlotId needs this to hold a valid index.
	 */
	private int selectedPosition = -1;

	private float density;
	private Paint paint;
	private Rect srcRect;
	private RectF dstRect;
	private float textSize;
	private RelativeLayout.LayoutParams faceParams, timeParams, starParams;

	SaveSlotListAdapter(final Context context, final GameEngine host, final float density, final List slots) {
		this.host = host;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.slots = slots;

		this.density = density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The source is the top-left 64x64 pixels of the decoded image; the destination is 64dp,
		// e.g. 96x96px at density 1.5.
		srcRect = new Rect(0, 0, 64, 64);
		dstRect = new RectF(0, 0, 64 * density, 64 * density);
		textSize = 18 * density;
		// These params are built once and set on the child views of every row; timeParams places
		// the text right of R.id.imageFace.
		faceParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		faceParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		faceParams.setMargins((int) (8 * density), 0, 0, 0);
		faceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		timeParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		timeParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageFace);
		timeParams.setMargins((int) (8 * density), 0, 0, 0);
		starParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		starParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		starParams.setMargins(0, 0, (int) (8 * density), 0);
		starParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	}

	private static RelativeLayout.LayoutParams createLayoutParams(final int width, final int height) {
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final void release() {
		final SceneManager manager = (SceneManager) host.getSceneManager();

		// clear() empties the whole shared texture cache, so bitmaps that other adapters store
		// through getTextures, such as the status icons, are dropped too.
		manager.getTextures().clear();

		host = null;
	}

	public final void updateSlots(final List slots) {
		selectedPosition = -1;
		// The previous list is emptied before it is replaced, so any other holder of it sees it
		// empty; the new list is kept by reference.
		this.slots.clear();
		this.slots = slots;
	}

	/**
	 * Returns whether a slot is selected afterwards: with 2 selected, toggling 2 gives -1 and
	 * false, while toggling 3 gives 3 and true.
	 */
	public final boolean toggleSelection(final int position) {
		final boolean isSelected;
		if (selectedPosition == position) {
			selectedPosition = -1;
			isSelected = false;
		}
		else {
			selectedPosition = position;
			isSelected = true;
		}

		return isSelected;
	}

	public final int getSelectedSlotId() {
		// With selectedPosition at -1 slots.get throws, and a slotId that is not a number makes
		// parseInt throw.
		return Integer.parseInt((String) ((Map) slots.get(selectedPosition)).get("slotId"));
	}

	@Override
	public final int getCount() {
		return slots.size();
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final SaveSlotViewHolder holder;
		View view = convertView;
		final Map data = (Map) slots.get(position);

		if (view == null) {
			// New rows are inflated without being attached to parent and get a holder as their
			// tag; recycled rows reuse the holder found in their tag.
			view = inflater.inflate(R.layout.adapter_save_slot_list, parent, false);
			holder = new SaveSlotViewHolder();
			holder.baseLayout = (RelativeLayout) view.findViewById(R.id.baseLayout);
			holder.faceView = (ImageView) view.findViewById(R.id.imageFace);
			holder.timeText = (TextView) view.findViewById(R.id.textTimeData);
			holder.starIcon = (ImageView) view.findViewById(R.id.imageStar);
			view.setTag(holder);
		}
		else {
			holder = (SaveSlotViewHolder) view.getTag();
		}

		{//baseLayout
			final RelativeLayout baseLayout = holder.baseLayout;
			final ViewGroup.LayoutParams layoutParams = baseLayout.getLayoutParams();
			// The row size is reset on every bind to 392x80dp, e.g. 784x160px at density 2.
			layoutParams.width = (int) (392 * density);
			layoutParams.height = (int) (80 * density);
			baseLayout.setLayoutParams(layoutParams);
		}

		// Both branches set a background, so a recycled row never keeps the highlight of its
		// previous position.
		if (position == selectedPosition) {
			final RelativeLayout baseLayout = holder.baseLayout;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				baseLayout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
			}
			else {
				baseLayout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
			}
		}
		else {
			final RelativeLayout baseLayout = holder.baseLayout;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				baseLayout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_white_2dp));
			}
			else {
				baseLayout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_white_2dp));
			}
		}

		{//faceView
			final int slotId = Integer.parseInt((String) data.get("slotId"));
			final ImageView faceView = holder.faceView;
			// The key uses the slot ID, not the position, so a slot keeps its cached thumbnail
			// when the list order changes.
			final String key = "slot_face_" + slotId;
			final BitmapCache cache = ((SceneManager) host.getSceneManager()).getTextures();
			final Bitmap bitmap;
			if (cache.containsBitmap(key)) {
				bitmap = cache.getBitmap(key);
			}
			else {
				final byte[] blob = ((GameDataStore) host.getPlayTimerHost()).loadSaveBlob(slotId);
				final Bitmap rawBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				bitmap = Bitmap.createBitmap((int) (64 * density), (int) (64 * density), Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				// Scales the 64x64 source region into the density-sized bitmap, then recycles the
				// decoded image because only the scaled copy is cached.
				canvas.drawBitmap(rawBitmap, srcRect, dstRect, paint);
				rawBitmap.recycle();
				cache.putBitmap(key, bitmap);
			}
			faceView.setImageBitmap(bitmap);
			holder.faceView.setLayoutParams(faceParams);
		}

		holder.timeText.setText((CharSequence) data.get("timeData"));
		holder.timeText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.timeText.setLayoutParams(timeParams);

		// INVISIBLE keeps the star's space in the layout; any clearFlg other than the string 0,
		// including a missing one, shows the star.
		holder.starIcon.setLayoutParams(starParams);
		// The star marks a save whose game was cleared.
		holder.starIcon.setVisibility("0".equals(data.get("clearFlg")) ? View.INVISIBLE : View.VISIBLE);

		return view;
	}
}
