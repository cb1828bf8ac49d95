/*
 * Gives static access to the application's resources and assets through a Context captured by
 * init. It covers strings by id or by a name built at runtime, format strings filled with
 * arguments, colors, drawables and decoded bitmaps. It can also extract a zip asset into the app's
 * private files directory. Every method reads the static fields that init sets, so init must be
 * called before any of them.
 */
package jp.melnozo.graphics2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.melnozo.amber_project_1.R;

public final class ResourceHelper {

    /**
     * Shared process-wide. Calling init again replaces all four fields together.
     */
    private static Context context;
    private static Resources resources;
    private static AssetManager assets;
    private static String packageName;

    public static void init(Context context){
        // The Context passed here stays referenced by this static field until init is called
        // again.
        ResourceHelper.context = context;
        ResourceHelper.packageName = context.getPackageName();
        ResourceHelper.resources = ResourceHelper.context.getResources();
        ResourceHelper.assets = ResourceHelper.context.getAssets();
    }

    public static int getColor(int id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return resources.getColor(id);
        }else {
            return resources.getColor(id);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(int id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return resources.getDrawable(id, null);
        }else {
            return resources.getDrawable(id);
        }
    }

    public static String getString(int id){
        return resources.getString(id);
    }

    public static String formatStringInt(int id, int arg1){
        // The arguments fill the string's format specifiers. For example, a resource "%1$d gold"
        // with 50 gives "50 gold".
        return resources.getString(id, arg1);
    }

    public static String formatTwoInts(int id, int arg1, int arg2){
        return resources.getString(id, arg1, arg2);
    }

    public static String formatMoneyAndBag(int id, int arg1, int arg2, int arg3){
        // The resource used is fixed and expects three integers in argument order.
        return resources.getString(R.string.money_and_bag, arg1, arg2, arg3);
    }

    public static String formatSaveSlotTime(int id, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7){
        // Fills the seven integer placeholders of the save-slot time format in argument order.
        return resources.getString(R.string.select_save_slot_time_data, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public static String getString4(int id, int arg1, int arg2, String arg3){
        return resources.getString(R.string.item_collection_count_format, arg1, arg2, arg3);
    }

    public static String formatStringAndInt(int id, String arg1, int arg2){
        return resources.getString(id, arg1, arg2);
    }

    public static String formatTargetUsage(int id, String arg1, int arg2, int arg3){
        return resources.getString(R.string.target_usage_current_max_format, arg1, arg2, arg3);
    }

    public static String getStringWithArg(int id, String arg1){
        return resources.getString(id, arg1);
    }

    public static String formatStringPair(int id, String arg1, String arg2){
        return resources.getString(id, arg1, arg2);
    }

    /**
     * Builds the resource name at runtime by appending the number, so "intro" with 2 looks up the
     * string named "intro2".
     */
    public static String getStringByNameIndex(String name, int orientation){
        // getIdentifier returns 0 when no string has that name, and getString(0) then throws
        // Resources.NotFoundException.
        int id = resources.getIdentifier(name + orientation, "string", packageName);
        return resources.getString(id);
    }

    public static String getStringByNameSuffix(String name, String line){
        int id = resources.getIdentifier(name + line, "string", packageName);
        return resources.getString(id);
    }

    public static String getStringByName(String name){
        int id = resources.getIdentifier(name, "string", packageName);
        return resources.getString(id);
    }

    /**
     * The array is passed through as separate format arguments, not as one argument.
     */
    public static String format(int id, Object... args){
        return resources.getString(id, args);
    }

    public static Bitmap loadBitmap(int resId){
        // Uses the default options, so the bitmap is scaled for the screen density of the drawable
        // folder it came from.
        return BitmapFactory.decodeResource(resources, resId);
    }

    public static Bitmap loadBitmapArgb(int resId){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the stored pixel size whatever the screen density. ARGB_8888 asks
        // for four bytes per pixel with alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static BitmapDrawable toDrawable(Bitmap bitmap){
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * assetsのファイル解凍
     * @param fileName zipファイル名
     */
    public static void unzipAsset(String fileName, String folderName) {
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            // Entries are written under the app's internal files directory in a subfolder named
            // folderName.
            String dirPath = context.getFilesDir() + "/" + folderName;
            File dir = new File(dirPath);
            // mkdirs also creates missing parents, and its result is not checked; a failure shows
            // up later when files are opened.
            dir.mkdirs();
            inputStream = ResourceHelper.assets.open(fileName);
            zipInputStream = new ZipInputStream(inputStream);
            // getNextEntry returns null after the last entry, which ends the loop.
            for(ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                if(entry.isDirectory()) {
                    new File(dir, entry.getName()).mkdirs();
                } else {
                    File file = new File(dir, entry.getName());

                    // A file entry may come before any entry for its directory, so its parent
                    // folders are created here.
                    File parent = file.getParentFile();
                    if(!parent.exists()) {
                        parent.mkdirs();
                    }

                    FileOutputStream outputStream = null;
                    try {
                        // false truncates an existing file, so a second extraction overwrites
                        // earlier copies.
                        outputStream = new FileOutputStream(file, false);
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns only the current entry's bytes and -1 at the entry's end,
                        // so each file gets exactly its own contents.
                        while((len = zipInputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        // A failure writing one file is only logged, and the loop goes on with the
                        // next entry.
                        e.printStackTrace();
                    } finally {
                        try {
                            if(outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Moves the stream past whatever is left of this entry before the next
                // getNextEntry.
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            // An error opening or reading the archive ends extraction here. Files already written
            // stay on disk.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if(zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getFilesPath(String fileName){
        // Joins the strings with no separator, so fileName must start with "/". For example,
        // "/save.dat" gives ".../files/save.dat".
        return context.getFilesDir().getAbsolutePath() + fileName;
    }

    public static InputStream openAsset(String fileName) throws IOException {
        // The caller owns the returned stream and must close it.
        return assets.open(fileName);
    }

    public static AssetManager getAssets() {
        // Returns null until init has run.
        return assets;
    }
}
