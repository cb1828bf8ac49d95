/*
 * Turns a list of boxed Integer keys into rows for an Android list view. Each row's ItemData is
 * loaded from the GameDataStore returned by the engine's getPlayTimerHost. sortMode decides how
 * keys are resolved (loadUnitAt in mode 5, loadUnitById otherwise), which frame a row gets and
 * what the memo text says. One selected index, -1 for none, is shared by the selection methods,
 * getSelectedItem, getSelectedEntry and getView, and setItems resets it. Text size and layout
 * parameters are computed once from density in the constructors and reused for every row.
 */
package jp.melnozo.amber_project_1.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.TypedValue;

import java.util.Collections;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;

/**
* 持ち物リスト等に付けるアダプタークラスです。
*/
public final class BelongingsAdapter extends BaseAdapter implements Releasable
{
	/**
	 * Engine that supplies the repository and, in release, the scene manager whose textures are
	 * cleared; release sets it to null.
	 */
	private GameEngine owner;
	private float density;
	/**
	 * Raw list whose elements every reader casts to Integer, so any other element type fails with
	 * ClassCastException when it is read.
	 */
	private List items;
	private LayoutInflater inflater;
	private GameDataStore itemRepository;
	/**
	 * 5 resolves keys with loadUnitAt, 5 and 6 turn off the selection highlight, 0 to 4 show usage
	 * or group text, and 6 and the rest show a money value.
	 */
	private int sortMode;
	/**
	 * -1 means no selection; getSelectedItem, getSelectedEntry and removeSelected index items with
	 * it directly, so they need a valid selection first.
	 */
	private int selectedIndex = -1;
	private float textSize;
	/**
	 * All three are built once and handed to every row's views, so every row shares the same
	 * instances.
	 */
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams nameLayoutParams;
	private RelativeLayout.LayoutParams memoLayoutParams;

	/**
	* 新しい {@link BelongingsAdapter} を生成します。
	* @param context コンテキスト
	* @param engine ゲームエンジン
	* @param scale 密度(解像度補正)
	* @param mode 表示モード
	* @param itemList アイテムリスト
	*/
	BelongingsAdapter(Context context, GameEngine engine, float scale, int mode, List itemList)
	{
		super();
		owner = engine;
		// The cast requires the engine's play-timer host to be a GameDataStore, or construction
		// fails.
		itemRepository = (GameDataStore)owner.getPlayTimerHost();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = scale;
		sortMode = mode;
		items = itemList;
		// Runs last because the margins and text size are derived from density, which must already
		// be set.
		initLayoutParams();
	}

	// mode は使われず、表示モードは常に 0 になります。
	BelongingsAdapter(Context context, GameEngine engine, float scale, int mode, List itemList, int selection)
	{
		super();
		this.owner = engine;
		this.itemRepository = (GameDataStore)this.owner.getPlayTimerHost();
		// The literal is the same service name that Context.LAYOUT_INFLATER_SERVICE holds in the
		// first constructor.
		this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		this.density = scale;
		this.sortMode = 0;
		this.items = itemList;
		// Unlike the first constructor, the caller chooses the starting selection here.
		this.selectedIndex = selection;
		this.initLayoutParams();
	}

	/**
	* レイアウトパラメータオブジェクトを生成します。引数に関わらず常に WRAP_CONTENT です。
	* @param w 幅(未使用)
	* @param h 高さ(未使用)
	* @return RelativeLayout.Params
	*/
	private static RelativeLayout.LayoutParams createParams(int w, int h)
	{
		return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * レアリティに応じた色をテキストビューに設定します。
	 * @param color レアリティ
	 */
	private static void setRarityColor(int color, TextView textView)
	{
		// -1 and 1 share the common color; every value outside -1 to 5, including 0, falls through
		// to the poor color.
		switch (color)
		{
			case -1:
			case 1:
				textView.setTextColor(ResourceHelper.getColor(R.color.commonColor));
				break;
			case 2:
				textView.setTextColor(ResourceHelper.getColor(R.color.uncommonColor));
				break;
			case 3:
				textView.setTextColor(ResourceHelper.getColor(R.color.rareColor));
				break;
			case 4:
				textView.setTextColor(ResourceHelper.getColor(R.color.uniqueColor));
				break;
			case 5:
				textView.setTextColor(ResourceHelper.getColor(R.color.legendColor));
				break;
			default:
				textView.setTextColor(ResourceHelper.getColor(R.color.poorColor));
				break;
		}
		return;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void applyFrame(RelativeLayout layout)
	{
		// setBackground only exists from API 16, so older devices use the deprecated
		// setBackgroundDrawable; the annotation keeps lint from flagging the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			layout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
		}
		else
		{
			layout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
		}
	}

	/**
	* レイアウトパラメータを初期化します。
	*/
	private void initLayoutParams()
	{
		// This is in pixels, because getView passes COMPLEX_UNIT_PX. Density 1.5 gives 27
		// px.
		textSize = (18 * density);
		topLayoutParams = createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayoutParams.setMargins((int)(8 * density), (int)(4 * density), 0, 0);
		nameLayoutParams = createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The int casts truncate: density 1.5 gives 12 px here, and 4 * 1.5 above gives 6 px.
		nameLayoutParams.setMargins((int)(8 * density), 0, 0, 0);
		memoLayoutParams = createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		memoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		memoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The memo sits vertically centered against the right edge with an 8 dp right margin,
		// mirroring the name's left margin.
		memoLayoutParams.setMargins(0, 0, (int)(8 * density), 0);
	}

	/**
	 * After this, getView and getSelectedEntry would dereference the null repository, so the
	 * adapter must not be used once released.
	 */
	@Override
	public final void release()
	{
		((jp.melnozo.engine.SceneManager)owner.getSceneManager()).getTextures().clear();
		itemRepository = null;
		owner = null;
		return;
	}

	public final void setItems(List itemList)
	{
		// The old index may point past the end of the new list, so the selection is cleared;
		// notifyDataSetChanged is not called here.
		this.selectedIndex = -1;
		this.items = itemList;
		return;
	}

	/**
	 * 選択状態をトグルします。
	 * @param position インデックス
	 * @return boolean 選択状態ならtrue、選択解除状態ならfalse
	 */
	public final boolean toggleSelection(int position)
	{
		boolean toggledState;
		// Choosing the selected position again clears it; any other position replaces the
		// selection.
		if (this.selectedIndex == position)
		{
			this.selectedIndex = -1;
			toggledState = false;
		}
		else
		{
			this.selectedIndex = position;
			toggledState = true;
		}
		return toggledState;
	}

	public final int getSelectedItem()
	{
		// With no selection the index is -1 and List.get throws IndexOutOfBoundsException.
		return ((Integer) this.items.get(this.selectedIndex));
	}

	public final void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
		return;
	}

	public final ItemData getSelectedEntry()
	{
		ItemData item = null;
		int itemId;

		// Resolves the key the same way getView does, so the returned entry matches the row on
		// screen.
		switch (this.sortMode)
		{
			case 5:
			{
				itemId = ((int) ((Integer) this.items.get(this.selectedIndex)));
				item = this.itemRepository.loadUnitAt(itemId);
				break;
			}
			default:
			{
				itemId = ((int) ((Integer) this.items.get(this.selectedIndex)));
				item = this.itemRepository.loadUnitById(itemId);
				break;
			}
		}
		return item;
	}

	public final int[] moveSelectedUp()
	{
		// Returns null when nothing is selected or the top row is selected, since there is no row
		// above.
		if (this.selectedIndex <= 0)
		{
			return null;
		}
		else
		{
			Collections.swap(this.items, this.selectedIndex, this.selectedIndex - 1);
			this.selectedIndex -= 1;
			// Example: items [7, 9] with selection 1 become [9, 7] with selection 0, and the
			// result is {0, 9, 7}: new index, key now there, key now below.
			return new int[]{this.selectedIndex, ((int) ((Integer) this.items.get(this.selectedIndex))), ((int) ((Integer) this.items.get(this.selectedIndex + 1)))};
		}
	}

	public final int removeSelected()
	{
		this.items.remove(this.selectedIndex);
		// The selection stays on the same index, which now holds the next item, unless the last
		// row was removed. Example: size 3 with selection 2 gives size 2 with selection 1, and
		// removing the only item leaves -1.
		if (this.selectedIndex >= this.items.size())
		{
			this.selectedIndex -= 1;
		}
		return this.selectedIndex;
	}

	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		// The row position serves as the id, so ids change when rows are swapped or removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ItemData itemData;
		ItemViewHolder itemViewHolder;
		// A recycled row carries its ItemViewHolder in its tag, so findViewById runs only when a
		// row is newly inflated.
		if (convertView == null)
		{
			convertView = this.inflater.inflate(R.layout.adapter_belongings_list, parent, false);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.layout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			itemViewHolder.nameView = (TextView)convertView.findViewById(R.id.textItemName);
			itemViewHolder.memoView = (TextView)convertView.findViewById(R.id.textItemMemo);
			convertView.setTag(itemViewHolder);
		}
		else
		{
			itemViewHolder = (ItemViewHolder)convertView.getTag();
		}
		int itemId;
		switch (this.sortMode)
		{
			case 5:
			{
				itemId = ((int) ((Integer) this.items.get(position)));
				itemData = this.itemRepository.loadUnitAt(itemId);
				break;
			}
			default:
			{
				itemId = ((int) ((Integer) this.items.get(position)));
				itemData = this.itemRepository.loadUnitById(itemId);
				break;
			}
		}

		ViewGroup.LayoutParams layoutParams = itemViewHolder.layout.getLayoutParams();
		// Every row is forced to 392 by 52 dp; density 2.0 gives 784 by 104 px.
		layoutParams.width = ((int) (this.density * 392));
		layoutParams.height = ((int) (52 * this.density));
		itemViewHolder.layout.setLayoutParams(layoutParams);
		// Modes 5 and 6 always get the plain gray frame, so the rose selection frame only appears
		// in other modes.
		switch (this.sortMode)
		{
			case 5:
			case 6:
			{
				applyFrame(itemViewHolder.layout);
				break;
			}
			default:
			{
				// Rows are recycled, so a row that is not selected must get the gray frame back or
				// it would keep an earlier rose frame.
				if (position == this.selectedIndex)
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					{
						itemViewHolder.layout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
					}
					else
					{
						itemViewHolder.layout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
					}
				}
				else
				{
					applyFrame(itemViewHolder.layout);
				}
			}
		}
		int colorId;
		// With flag 0x64 set the name uses the common color; otherwise value 0xa of the item picks
		// the rarity color.
		if (itemData.getFlag(0x64) == false)
		{
			colorId = itemData.getValue(0xa);
		}
		else
		{
			colorId = 1;
		}
		setRarityColor(colorId, itemViewHolder.nameView);
		itemViewHolder.nameView.setTypeface(SceneManager.typeface);
		itemViewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		itemViewHolder.nameView.setText(itemData.getDisplayName());
		itemViewHolder.nameView.setLayoutParams(this.nameLayoutParams);
		itemViewHolder.memoView.setTypeface(SceneManager.typeface);
		itemViewHolder.memoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		TextView memoView = itemViewHolder.memoView;
		int randomValue;
		// With flag 0x64 clear, the memo depends on sortMode; with it set, a fixed
		// unknown-description string is shown in the common color.
		if (itemData.getFlag(0x64) == false)
		{
			switch (this.sortMode)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				{
					// In modes 0 to 4 an item with flag 0 shows a usage count from value 0x258;
					// other items show text found through getStringByNameIndex with the prefix
					// item_group_ and value 0x15.
					if (itemData.getFlag(0) != false)
					{
						randomValue = itemData.getValue(0x258);
						setRarityColor(1, memoView);
						memoView.setText(ResourceHelper.formatStringInt(R.string.usage_times_format, randomValue));
					}
					else
					{
						randomValue = itemData.getValue(0x15);
						setRarityColor(1, memoView);
						memoView.setText(ResourceHelper.getStringByNameIndex("item_group_", randomValue));
					}
					break;
				}
				case 6:
				{
					// Mode 6 formats value 0x1f as money, while mode 5 and any mode above 6 use
					// value 0x1e below.
					memoView.setText(ResourceHelper.formatStringInt(R.string.money_format, itemData.getValue(0x1f)));
					break;
				}
				default:
				{
					memoView.setText(ResourceHelper.formatStringInt(R.string.money_format, itemData.getValue(0x1e)));
					break;
				}
			}
		}
		else
		{
			itemData.getValue(0x15);
			setRarityColor(1, memoView);
			memoView.setText(ResourceHelper.getString(R.string.item_des_unknown));
		}
		itemViewHolder.memoView.setLayoutParams(this.memoLayoutParams);
		itemViewHolder.memoView.setPadding(0, 0, 0, (int) (2 * this.density));
		return convertView;
	}
}
