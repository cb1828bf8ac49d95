/*
 * Shows a list of classes in which each entry of items is a Map whose "classId", "className" and
 * "classDes" values fill one inflated row with an icon, a name and a description. Rows are
 * recycled through a holder kept in each view's tag, and every size and margin is a design value
 * multiplied by scale. Icons are cut from one sheet bitmap and kept in the scene manager's texture
 * cache under "class_icon" plus the id. release() nulls engine and the sheet, so getView cannot
 * run after it.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

public final class ClassListAdapter extends BaseAdapter implements Releasable {
    private GameEngine engine;
    private LayoutInflater inflater;
    /**
     * Raw list of Map rows; each must hold a numeric String under "classId", because getClassId
     * and getView both parse it.
     */
    private List items;
    private Paint paint;
    
    /**
     * Sheet of 64px-wide icons laid side by side and indexed by class id; it is recycled in
     * release().
     */
    private Bitmap iconBitmap;
    
    /**
     * Destination square of 48*scale px that every cut icon is drawn into, whatever the source
     * size.
     */
    private RectF iconRect;
    private int textWidth;
    private float scale, descSize, nameSize;
    
    //params
    private RelativeLayout.LayoutParams iconParams, nameParams, descParams;
    
    private static RelativeLayout.LayoutParams createParams(int x, int y) {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Precomputes every size from scale. For example, scale 1.5 gives a 72px icon, a 480px
     * description width, 24px description text and 30px name text. The three LayoutParams objects
     * are built once here and reused for every row.
     */
    ClassListAdapter(final Context c, final GameEngine engine, final float scale, List items) {
        super();
        this.engine = engine;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        this.scale = scale;
        iconBitmap = ResourceHelper.loadBitmap(R.drawable.icon_class);
        iconRect = new RectF(0f, 0f, 48f * this.scale, 48f * this.scale);       
        textWidth = (int)(320f * this.scale);
        descSize = 16 * this.scale;
        nameSize = 20 * this.scale;
        
        //set params
        iconParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconParams.setMargins((int)(8f * this.scale), 0, 0, 0);
        
        nameParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The name sits right of the icon, so the inflated layout must contain a view with id
        // imageIcon.
        nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageIcon);
        nameParams.setMargins((int)(8f * this.scale), (int)(8f * this.scale), 0, 0);

        descParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The description goes under the name view textA and shares its left edge.
        descParams.addRule(RelativeLayout.BELOW, R.id.textA);
        descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.textA);
        descParams.setMargins(0, (int)(8f * this.scale), 0, (int)(8f * this.scale));
    }
    
    /**
     * The id is stored as a String, so a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final int getClassId(int position) {
        return Integer.parseInt((String)((Map)items.get(position)).get("classId"));
    }
    
    @Override
    public final void release() {
        ((SceneManager)engine.getSceneManager()).getTextures().clear();
        iconBitmap.recycle();
        iconBitmap = null;
        engine = null;
    }
    
    public final void setItems(List items) {
    	// The previous list is emptied before being replaced, so any other holder of that list
    	// sees it cleared; getCount then reports the new list's size.
    	this.items.clear();
        this.items = items;
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return null;
    }
    
    @Override
    public final long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Map item = (Map)items.get(position);
        ItemViewHolder2 holder;
        
        // Only a freshly inflated row looks up its four child views; a recycled row reuses the
        // holder stored in its tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_my_a, parent, false);
            
            holder = new ItemViewHolder2();
            holder.row = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
            holder.icon = (ImageView)convertView.findViewById(R.id.imageIcon);
            holder.nameText = (TextView)convertView.findViewById(R.id.textA);
            holder.subText = (TextView)convertView.findViewById(R.id.textB);
            
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder2)convertView.getTag();
        }

        RelativeLayout row = holder.row;
        ViewGroup.LayoutParams params = row.getLayoutParams();
                // The row width is reset on every bind, to 400*scale px.
                params.width = (int)(400f * scale);
                row.setLayoutParams(params);
        
        int id = Integer.parseInt((String)item.get("classId"));
                
        {
            ImageView icon = holder.icon;
            String name = "class_icon" + id;
            BitmapCache cache = ((SceneManager)engine.getSceneManager()).getTextures();
            Bitmap b;
            
            // Each icon is built once per id and then served from the cache until release() clears
            // it.
            if(cache.containsBitmap(name)) b = cache.getBitmap(name);
            else {
                // cut the 64px icon for this class out of the sheet
                Rect src = new Rect(id << 6, 0, (++id) << 6, 64);
                // For id 3 the source spans x 192 to 256 and y 0 to 64. ++id only builds the right
                // edge, after name was formed from the original id. The strip is scaled into a new
                // 48*scale square and stored under name.
                b = Bitmap.createBitmap((int)(48f * scale), (int)(48f * scale), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawBitmap(iconBitmap, src, iconRect, paint);
                cache.putBitmap(name, b);
            }
            
            icon.setImageBitmap(b);
        }
        
        // The same shared LayoutParams instances are applied to the views of every row.
        holder.icon.setLayoutParams(iconParams);
        holder.nameText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
        holder.nameText.setLineSpacing(0f, 1.1f);
        holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        holder.nameText.setLayoutParams(nameParams);
        // Name and description come from "className" and "classDes", which must be CharSequences
        // or the cast throws.
        holder.nameText.setText((CharSequence)item.get("className"));
        
        holder.subText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
        holder.subText.setLineSpacing(0f, 1.1f);
        holder.subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        holder.subText.setWidth(textWidth);
        holder.subText.setLayoutParams(descParams);
        holder.subText.setText((CharSequence)item.get("classDes"));
        
        return convertView;
    }
    
    @Override
    public final boolean isEnabled(int position) {
        return true;
    }
}
