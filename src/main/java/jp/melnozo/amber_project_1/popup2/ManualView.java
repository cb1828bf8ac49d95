/*
 * Builds a scrollable help page inside a framed overlay popup, with the page's headings, body text
 * and picture chosen by the manual index given to the constructor. The constructor does all the
 * building: it sets the frame background, adds a title view with id 1, and for a known index adds
 * a fixed-height ScrollView below that title. The ScrollView holds a vertical list of text rows
 * made by createTextView and at most one rescaled picture. setActive is the way out: it plays a
 * select sound when activated and asks the host's GameScreen overlay to close this popup's slot.
 * onDetachedFromWindow frees the two bitmaps the view owns and drops the host reference, so the
 * view is not meant to be reused after it leaves the window.
 */
package jp.melnozo.amber_project_1.popup2;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.popup.TitleView;

/**
 * All sizes are design units multiplied by scale and truncated to int. The scroll area built in
 * every case is 448 units wide and is fitted to a 592-unit height, so the frame image and these
 * numbers have to change together.
 */
public final class ManualView extends BaseOverlayLayout {

	/**
	 * Engine used by setActive for the sound player and for the overlay lookup; it is set to null
	 * in onDetachedFromWindow.
	 */
	private GameEngine host;
	/**
	 * slotId is passed back to GameScreen.closeViewWithPending so the right popup is closed.
	 * manualIndex selects the switch case that fills the page and the suffix of the title string.
	 */
	private int slotId, manualIndex;

	/**
	 * frameBitmap backs the background drawable for the whole time the view is attached.
	 * pageBitmap is the scaled copy of the page picture; every case creates at most one, and pages
	 * without a picture leave it null. Both bitmaps are recycled in onDetachedFromWindow.
	 */
	private Bitmap frameBitmap, pageBitmap;
	private Drawable frameDrawable;
	/**
	 * Margin objects shared by many rows: headings and intro lines use titleParams, body
	 * paragraphs use bodyParams, and pictures use imageParams. Because one instance is handed to
	 * many children, editing its margins changes every row laid out with it.
	 */
	private LinearLayout.LayoutParams titleParams, bodyParams, imageParams;

	public ManualView(Context context, GameEngine host, float scale, int slotId, int manualIndex) {
		super(context);
		// Children are anchored to the top-left; only the title relies on this, and the scroll
		// view is then positioned relative to the title.
		setGravity( android.view.Gravity.TOP | android.view.Gravity.LEFT );

		// The frame bitmap is kept in a field rather than a local, so the same bitmap can be
		// recycled when the view is detached.
		frameBitmap = ResourceHelper.loadBitmap( R.drawable.pop_frame_448_592 );
		frameDrawable = ResourceHelper.toDrawable( frameBitmap );
		// setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
		// setBackgroundDrawable, which does the same job.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) setBackgroundDrawable( frameDrawable );
		else setBackground( frameDrawable );

		// Stored only for later use by setActive and by the cleanup on detach; the constructor
		// itself builds the page from its parameters.
		this.host = host;
		this.slotId = slotId;
		this.manualIndex = manualIndex;

		// Heading margin is 32 units left and 12 units top; at scale 1.5 that is 48 px left and 18
		// px top.
		titleParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		titleParams.setMargins( (int) ( 32 * scale ), (int) ( 12 * scale ), 0, 0 );
		bodyParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		// The 36-unit left margin indents body text 4 units past its heading; at scale 1.5 that is
		// 54 px left and 6 px top.
		bodyParams.setMargins( (int) ( 36 * scale ), (int) ( 4 * scale ), 0, 0 );
		imageParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		// Pictures get only a 16-unit top gap; their horizontal position comes from the centre
		// gravity, not from a margin.
		imageParams.setMargins( 0, (int) ( 16 * scale ), 0, 0 );
		imageParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;

		// The title string is looked up by the "menu_manual_" prefix plus manualIndex, so index 3
		// reads the string named menu_manual_3. The id 1 set on the next line is the anchor every
		// case's RelativeLayout.BELOW rule points to, so the two must stay in step.
		final TitleView b = new TitleView( context, scale, ResourceHelper.getStringByNameIndex( "menu_manual_", this.manualIndex ) );
		b.setId( 1 );
		addView( b, createLayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		// Read after the title is built and added, so the scroll area can subtract the title's
		// height from the frame height.
		final float buttonHeight = b.getItemHeight();

		// Declared final without a value, so each case that uses them has to create its own scroll
		// view, content list and layout params.
		final ScrollView sv;
		final LinearLayout vg;
		final RelativeLayout.LayoutParams ll;
		// Indices 0 to 7 and 100 each build a page; any other value falls to default and leaves
		// only the frame and the title.
		switch ( this.manualIndex ) {

			// Page 0 has no picture: four white intro lines, an aqua heading, then twenty white
			// lines, all laid out with heading margins.
			case 0:

				sv = new ScrollView( context );
				// Scroll height is the frame height minus the title height minus 24 units. At
				// scale 1.5 with a 60 px title this gives 888 − 60 − 36 = 792 px, with a width of
				// 672 px.
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				// Places the scroll view directly under the view with id 1, the title.
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				// A ScrollView accepts one direct child, so every row goes into this single
				// vertical LinearLayout, which grows as tall as its content.
				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_0_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_0_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_0_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_0_sub_5 ), titleParams );

				// The aqua colour marks a heading. The lines after it also use titleParams, so on
				// this page they are not indented the way body text is.
				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_copyright_of_material ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_7 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_8 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_9 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_10 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_11 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_12 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_13 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_14 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_15 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_16 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_17 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_18 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_19 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_copyright_20 ), titleParams );

				break;

			// Page 1 has an intro line, a picture, then heading/body pairs with aqua headings and
			// white bodies.
			case 1:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_sub ), titleParams );
				{
					// The source picture is loaded at full size and drawn once into a new bitmap
					// of the on-screen size.
					final Bitmap bmp = ResourceHelper.loadBitmap( R.drawable.manual_1 );
					// The whole 480×640 source is mapped to 400×533 design units. That is a factor
					// of about 0.833, which keeps the 3:4 shape (640 × 400/480 ≈ 533).
					final Rect r0 = new Rect( 0, 0, 480, 640 );
					final RectF r1 = new RectF( 0, 0, 400 * scale, 533 * scale );
					// Bitmap filtering smooths the downscale instead of picking the nearest
					// pixels.
					final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
					// At scale 1.5 this is 600×799 px, because 533 × 1.5 = 799.5 is truncated;
					// ARGB_8888 costs four bytes per pixel.
					pageBitmap = Bitmap.createBitmap( (int) ( 400 * scale ), (int) ( 533 * scale ), Bitmap.Config.ARGB_8888 );
					new Canvas( pageBitmap ).drawBitmap( bmp, r0, r1, p );
					final ImageView iv = new ImageView( context );
					iv.setImageBitmap( pageBitmap );
					// The source can be freed at once because its pixels have been copied into
					// pageBitmap, which is the bitmap the ImageView shows.
					bmp.recycle();
					vg.addView( iv, imageParams );
				}

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_1 ), titleParams );
				// Body text uses bodyParams, so it sits 4 units further right than its heading and
				// only 4 units below it.
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_5 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_3_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_3_6 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_5 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_1_sub_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_1_des_6 ), bodyParams );

				break;

			// Page 2 follows page 1's layout with its own picture; two of its headings are
			// RosePink instead of aqua.
			case 2:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_sub ), titleParams );
				{
					// Same 480×640 to 400×533-unit downscale as on page 1.
					final Bitmap bmp = ResourceHelper.loadBitmap( R.drawable.manual_2 );
					final Rect r0 = new Rect( 0, 0, 480, 640 );
					final RectF r1 = new RectF( 0, 0, 400 * scale, 533 * scale );
					final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
					pageBitmap = Bitmap.createBitmap( (int) ( 400 * scale ), (int) ( 533 * scale ), Bitmap.Config.ARGB_8888 );
					new Canvas( pageBitmap ).drawBitmap( bmp, r0, r1, p );
					final ImageView iv = new ImageView( context );
					iv.setImageBitmap( pageBitmap );
					// Only the scaled copy stays alive; it is released on detach.
					bmp.recycle();
					vg.addView( iv, imageParams );
				}

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_2_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_2_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_2_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_2_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_2_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_2_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_2_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_2_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.RosePink, R.string.manual_2_sub_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.RosePink, R.string.manual_2_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_5 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_6 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_2_sub_7 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_2_des_7 ), bodyParams );

				break;

			// Page 3 has two white intro lines before its picture, and its headings mix aqua,
			// LightGreen and RosePink.
			case 3:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_sub ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_sub_sub ), titleParams );
				{
					// Same 480×640 to 400×533-unit downscale as on pages 1 and 2.
					final Bitmap bmp = ResourceHelper.loadBitmap( R.drawable.manual_3 );
					final Rect r0 = new Rect( 0, 0, 480, 640 );
					final RectF r1 = new RectF( 0, 0, 400 * scale, 533 * scale );
					final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
					pageBitmap = Bitmap.createBitmap( (int) ( 400 * scale ), (int) ( 533 * scale ), Bitmap.Config.ARGB_8888 );
					new Canvas( pageBitmap ).drawBitmap( bmp, r0, r1, p );
					final ImageView iv = new ImageView( context );
					iv.setImageBitmap( pageBitmap );
					bmp.recycle();
					vg.addView( iv, imageParams );
				}

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_3_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_3_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_3_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_3_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_3_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_3_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_3_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_3_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_5_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_5_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_5_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_5_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_6 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_7 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_7 ), bodyParams );

				// The LightGreen headings use the same titleParams as the aqua ones; only the
				// colour differs.
				vg.addView( createTextView( context, scale, R.color.LightGreen, R.string.manual_3_sub_8 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_8 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.LightGreen, R.string.manual_3_sub_9 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_9 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_3_sub_10 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_10 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.RosePink, R.string.manual_3_sub_11 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_3_des_11 ), bodyParams );

				break;

			// Page 4 is text only. One of its heading/body pairs is LightGreen and sits between
			// the third and fourth aqua pairs.
			case 4:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_sub ), titleParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_3 ), bodyParams );

				// This pair uses the "x" string names and comes between pairs 3 and 4 in display
				// order.
				vg.addView( createTextView( context, scale, R.color.LightGreen, R.string.manual_4_sub_x ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_x ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_5 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_6 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_7 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_7 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_8 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_8 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_4_sub_9 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_4_des_9 ), bodyParams );

				break;

			// Page 5 puts its picture after its third heading rather than straight after the
			// intro.
			case 5:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_sub ), titleParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3 ), titleParams );
				{
					final Bitmap bmp = ResourceHelper.loadBitmap( R.drawable.manual_5 );
					// Here the 400×320 source is drawn at exactly scale. At scale 1.0 it is copied
					// pixel for pixel, and at 1.5 it becomes 600×480 px.
					final Rect r0 = new Rect( 0, 0, 400, 320 );
					final RectF r1 = new RectF( 0, 0, 400 * scale, 320 * scale );
					final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
					pageBitmap = Bitmap.createBitmap( (int) ( 400 * scale ), (int) ( 320 * scale ), Bitmap.Config.ARGB_8888 );
					new Canvas( pageBitmap ).drawBitmap( bmp, r0, r1, p );
					final ImageView iv = new ImageView( context );
					iv.setImageBitmap( pageBitmap );
					bmp.recycle();
					// The picture's follow-up headings come after it, so they read as sub-items of
					// the third heading.
					vg.addView( iv, imageParams );
				}

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_3_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3_2_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_3_2_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3_2_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_3_2_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_3_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_5_sub_3_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_5_des_3_4 ), bodyParams );

				break;

			// Page 6 is text only: an intro line and four aqua heading/body pairs.
			case 6:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_6_sub ), titleParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_6_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_6_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_6_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_6_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_6_sub_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_6_des_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_6_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_6_des_4 ), bodyParams );

				break;

			// Page 7 is text only: an intro line and nine aqua heading/body pairs.
			case 7:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_sub ), titleParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_1 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_1 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_2 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_2 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_3 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_3 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_4 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_4 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_5 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_5 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_6 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_6 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_7 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_7 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_8 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_8 ), bodyParams );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_7_sub_9 ), titleParams );
				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_7_des_9 ), bodyParams );

				break;

			// Index 100 is a short page: an aqua line, a white line and a 400×320 picture, with no
			// body text.
			case 100:

				sv = new ScrollView( context );
				ll = createLayoutParams( (int) ( 448 * scale ), (int) ( 592 * scale - buttonHeight - 24 * scale ) );
				ll.addRule( RelativeLayout.BELOW, 1 );
				addView( sv, ll );

				vg = new LinearLayout( context );
				vg.setOrientation( LinearLayout.VERTICAL );
				sv.addView( vg );

				vg.addView( createTextView( context, scale, R.color.Aqua, R.string.manual_100_sub_1 ), titleParams );

				vg.addView( createTextView( context, scale, R.color.White, R.string.manual_100_sub_2 ), titleParams );
				{
					// Same 400×320-unit scaling as on page 5, so the picture is shown at its
					// native proportions.
					final Bitmap bmp = ResourceHelper.loadBitmap( R.drawable.manual_100 );
					final Rect r0 = new Rect( 0, 0, 400, 320 );
					final RectF r1 = new RectF( 0, 0, 400 * scale, 320 * scale );
					final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
					pageBitmap = Bitmap.createBitmap( (int) ( 400 * scale ), (int) ( 320 * scale ), Bitmap.Config.ARGB_8888 );
					new Canvas( pageBitmap ).drawBitmap( bmp, r0, r1, p );
					final ImageView iv = new ImageView( context );
					iv.setImageBitmap( pageBitmap );
					bmp.recycle();
					vg.addView( iv, imageParams );
				}

				break;

			// Unknown indices add no scroll view, so pageBitmap stays null and
			// onDetachedFromWindow skips recycling it.
			default:
				break;
		}

	}

	/**
	 * Builds one row of the page: a fixed width of 392 units, the shared typeface, 1.1× line
	 * spacing and 18-unit text measured in raw pixels. The string resource is parsed as HTML, so
	 * markup inside the strings becomes styling instead of literal text. With a 32- or 36-unit
	 * left margin, a row ends at 424 or 428 units, which is inside the 448-unit scroll width.
	 */
	private static TextView createTextView( Context context, float scale, int color, int id ) {
		final TextView tv = new TextView( context );
		// A fixed width makes long strings wrap inside the frame, instead of the row widening to
		// fit its text.
		tv.setWidth( (int) ( 392 * scale ) );
		tv.setTypeface( SceneManager.typeface );
		// The multiplier adds 10% to each line's height and no fixed extra spacing.
		tv.setLineSpacing( 0f, 1.1f );
		tv.setTextColor( ResourceHelper.getColor( color ) );
		// COMPLEX_UNIT_PX ignores the system font-size setting, so text grows only with scale: 18
		// px at scale 1.0 and 27 px at scale 1.5.
		tv.setTextSize( android.util.TypedValue.COMPLEX_UNIT_PX, 18 * scale );
		tv.setText( Html.fromHtml( ResourceHelper.getString( id ) ) );
		return tv;
	}

	/**
	 * Called by the overlay layer. A true value plays the select sound, and either value asks
	 * GameScreen to close this popup's slot with the arguments 7000000 and false. The cast throws
	 * ClassCastException if the host's overlay is not a GameScreen. Because it uses host, this
	 * must not run after onDetachedFromWindow has cleared host.
	 */
	@Override
	public final void setActive( boolean active ) {
		if ( active ) host.getSoundEffectPlayer().play( SceneManager.SE_SELECT );
		( (GameScreen) host.getOverlay() ).closeViewWithPending( slotId, 7000000, false );
	}

	/**
	 * Releases what the constructor allocated once the view leaves the window; the superclass call
	 * runs first.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The null check covers pages built without a picture, and the field is cleared after
		// recycling so the bitmap cannot be freed twice.
		if ( pageBitmap != null ) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		// The background is detached before frameBitmap is recycled, so the view no longer holds a
		// drawable that points at freed pixels.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) setBackgroundDrawable( null );
		else setBackground( null );
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;
		// Dropping host releases this view's reference to the engine.
		host = null;
	}

}
