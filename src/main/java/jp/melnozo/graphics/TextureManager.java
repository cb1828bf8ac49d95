/*
 * Creates, binds and deletes OpenGL ES textures, keeping a Hashtable from string keys to GL
 * texture names: resource ids are keyed by their decimal string and assets by their path. Every
 * load and unload uses the handle in GlContext.gl, which GameRenderer.onSurfaceCreated sets. Loads
 * upload a bitmap with linear filtering and leave no texture bound. bindTexture or
 * bindNamedTexture then enable 2D texturing and bind by key, and disableTexture turns texturing
 * off after drawing.
 */
package jp.melnozo.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

public final class TextureManager
{
	
	/**
	 * Candidate texture sides, powers of two from 8 to 2048, tried smallest first when loadTexture
	 * rounds a bitmap up.
	 */
	private final int[] sizes = { 8, 16, 32, 64, 128, 256, 512, 1024, 2048 };
	private final int sizeCount = sizes.length;
	private Map textures = new Hashtable();
	private void register(String source, int id)
	{
		textures.put(source, id);
	}

	public final void loadResource(int id)
    {
		GL10 gl = GlContext.gl;
		int[] temp = new int[1];
		Bitmap bitmap = ResourceHelper.loadBitmapArgb(id);
		gl.glGenTextures(1, temp, 0);
		// The new name is bound so that texImage2D and the filter settings apply to it; binding 0
		// afterwards leaves no texture active.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap's memory can be released
		// at once.
		bitmap.recycle();

		// For example, id 42 is stored under the key "42", the same string that getTextureId and
		// unloadResource build.
		register(Integer.toString(id), temp[0]);
    }
    
	/**
	 * The caller's bitmap is not recycled here, so the caller keeps ownership of it.
	 */
	public final void loadBitmap(int id, Bitmap bitmap)
    {
		GL10 gl = GlContext.gl;
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		register(Integer.toString(R.drawable.atlas_target_face), temp[0]);
    }
    
	public final void bindTexture(GL10 gl, int source)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		int textureId = getTextureId(source);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}
    
	public final void bindNamedTexture(GL10 gl, String source)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		int textureId = (Integer) textures.get(source);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}
    
	public final int[] loadTexture(String source)
    {
		GL10 gl = GlContext.gl;
		Bitmap bitmap = null;
		int[] tempArray = null;
		InputStream is = null;
		try
		{
			is = ResourceHelper.openAsset(source);
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (IOException e)
		{
			// On failure bitmap stays null, so the method returns null without creating a texture.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
    
		if (bitmap != null)
		{
			// round each side up to a power of two
			tempArray = new int[] { bitmap.getWidth(), bitmap.getHeight() };
			// Each side becomes the smallest listed size at least as large as it, so a 300 by 100
			// bitmap becomes 512 by 128; a side over 2048 matches nothing and keeps its own size.
			for (int i = 0; i < sizeCount; i++)
			{
				if (tempArray[0] <= sizes[i])
				{
					tempArray[0] = sizes[i];
					break;
				}
			}
    
			for (int i = 0; i < sizeCount; i++)
			{
				if (tempArray[1] <= sizes[i])
				{
					tempArray[1] = sizes[i];
					break;
				}
			}
    
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			// The original is drawn unscaled at the top-left of the new bitmap, so the returned
			// array holds the padded size, for example {512, 128}, of which the image fills 300 by
			// 100 at the top-left.
			Bitmap bitmap2 = Bitmap.createBitmap(tempArray[0], tempArray[1], Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap2);
			canvas.drawBitmap(bitmap, 0F, 0F, paint);
		    
			int[] temp = new int[1];
			gl.glGenTextures(1, temp, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap2, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

			bitmap2.recycle();

			bitmap.recycle();

			register(source, temp[0]);
		}
		return tempArray;
    }
    
	public final int[] loadTextureSized(String source, int width, int height)
    {
		GL10 gl = GlContext.gl;
		
		Bitmap bitmap = null;
		int[] tempArray = null;
		InputStream is = null;
		
		try
		{
			is = ResourceHelper.openAsset(source);
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (bitmap != null)
		{
			// Width and height are used as given, not rounded; an image larger than them is
			// cropped at the right and bottom, and a smaller one leaves the rest of the bitmap
			// unfilled.
			tempArray = new int[] { width, height };
    
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			Bitmap bitmap2 = Bitmap.createBitmap(tempArray[0], tempArray[1],
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap2);
			canvas.drawBitmap(bitmap, 0F, 0F, paint);
		    
			int[] temp = new int[1];
			gl.glGenTextures(1, temp, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, temp[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap2, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,  GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,  GL10.GL_LINEAR);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			bitmap2.recycle();
			bitmap.recycle();
			
			register(source, temp[0]);
		}
		return tempArray;
	}
    
	public final void unloadResource(int id)
	{
		String resourceId = Integer.toString(id);
		// Unknown ids are ignored, so a repeated unload does nothing.
		if (this.textures.containsKey(resourceId))
		{
			GL10 gl = GlContext.gl;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			int[] temp = new int[1];
			temp[0] = (Integer) this.textures.get(resourceId);
			gl.glDeleteTextures(1, temp, 0);
			this.textures.remove(resourceId);
		}
	}
    
	public final void unloadNamed(String source)
	{
		if (textures.containsKey(source)) {
			GL10 gl = GlContext.gl;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			int[] temp = new int[1];
			temp[0] = (Integer) this.textures.get(source);
			gl.glDeleteTextures(1, temp, 0);
			textures.remove(source);
		}
	}
    
	public final int getTextureId(int id)
	{
		// The id must already be loaded; for an unknown id get returns null and intValue throws
		// NullPointerException.
		return ((Integer) this.textures.get(Integer.toString(id))).intValue();
	}
    
	public static void disableTexture(GL10 gl)
	{
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
    
	public final boolean contains(String key)
	{
		return this.textures.containsKey(key);
	}
}
