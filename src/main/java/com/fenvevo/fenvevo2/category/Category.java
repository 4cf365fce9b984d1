/*
 * Models one picture category: an icon bitmap plus a list of CategoryPicture objects, filled by
 * one of three loaders. loadFromDescriptor reads a text descriptor from a shared reader (icon
 * asset path, picture count, then each picture's lines, which CategoryPicture.loadFromDescriptor
 * consumes), load scans an asset folder whose subfolders are pictures holding .bmp frames, and
 * loadFromOwn loads only the icon. In the arab-country case, descriptor loading drops pictures
 * whose ids match ForbiddenPictures. Lookups by index, id and name scan the list, and
 * deleteNonPersistent removes a non-persistent picture and deletes its files from app private
 * storage.
 */
package com.fenvevo.fenvevo2.category;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.utils.CheckDataUtils;
import com.fenvevo.fenvevo2.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Category {
    private static final String TAG = Category.class.getSimpleName();

    /**
     * Only entries ending in this suffix become frame paths in load.
     */
    public static final String bmpsuffix = ".bmp";
    public static final String numseparator = "|";
    /**
     * Separates the numeric id from the name in a picture folder name, as in "12_cat".
     */
    public static final String CATNUMSEPARATOR = "_";
    public static final String HOT_CATEGOTY_NAME = "COVID-19";

    private Bitmap icon;
    private String categoryPath = "";
    private String categoryName;
    private ArrayList<CategoryPicture> pictures;

    /**
     * Only the constructor sets this, so it stays true for every instance.
     */
    private boolean isPers;

    /**
     * Icon file name looked up inside a category folder, and skipped when listing pictures.
     */
    private static final String iconFile = "a.png";

    public Category(String name) {
        this.categoryName = name;
        this.pictures = new ArrayList<>();
        this.isPers = true;
    }

    //read internal list of pictures from file
    public boolean loadFromDescriptor(AppCompatActivity activity, AssetManager am, BufferedReader br, boolean isPersistent) throws IOException {
        // The first descriptor line is opened as an asset path on its own, relative to the asset
        // root and not to this categoryPath.
        this.categoryPath = "categories" + File.separator + this.categoryName ;
        InputStream ims = am.open(br.readLine());
        this.icon = BitmapFactory.decodeStream(ims);
        ims.close();
        // An icon that cannot be decoded fails the category before the count line is read.
        if(this.icon== null) return false;

        String linePicNumber = br.readLine();
        // At end of stream the message reads "... not int null".
        if (linePicNumber==null) throw (new IOException("Number of pictures in category is not int " +linePicNumber));
        int picsize;
        try {
            picsize = Integer.parseInt(linePicNumber);
        } catch (NumberFormatException nfe) {
            throw (new IOException("Number of pictures in category is not int " +linePicNumber));
        }
        // A count of zero or less gives a valid category with no pictures.
        if (picsize <=0) return true;

        Logger.INSTANCE.w("Load category: "+ this.categoryName);

        // Each pass hands the same reader to the picture, which consumes its name, id, frame count
        // and frame path lines. If one picture returns false, the method returns false and
        // pictures added before it stay in the list.
        for(int i=0;i<picsize;i++) {
            CategoryPicture pic = new CategoryPicture(this,"unknown",0);
            pic.setPersistent(true);
            if(pic.loadFromDescriptor(br)==false) return false;
            // The country check runs once per picture; a picture is skipped when its id equals the
            // id of any ForbiddenPictures value.
            if (CheckDataUtils.Companion.isArabCountry(activity)) {
                boolean isFind=false;
                for (ForbiddenPictures idForbiddenPictures : ForbiddenPictures.values()) {
                    if (pic.getID()==idForbiddenPictures.getId()){
                        isFind=true;
                    }
                }
                if (isFind==false){
                    pictures.add(pic);
                }
            }else{
                pictures.add(pic);
            }
        }


        return true;
    }

    //load category from file system
    public boolean load(AppCompatActivity activity, AssetManager am, String cPath, boolean includePic) throws IOException{
        this.categoryPath = cPath;
        // For example, cPath "categories/Animals" opens "categories/Animals/a.png".
        InputStream ims = am.open(this.categoryPath+File.separator+this.iconFile); //include in category definition
        this.icon = BitmapFactory.decodeStream(ims);
        ims.close();
        if(this.icon== null) return false;

        if(includePic){
            String[] list = am.list(categoryPath);
            // A null listing leaves the category with its icon and no pictures.
            if(list==null) return true; //there is no pictures category
            int id;
            String name, idst;
            for(int i=0;i<list.length;i++) {
                if (list[i].equalsIgnoreCase(iconFile)) continue;
                // The split is at the first underscore. "12_cat" gives id 12 and name "cat".
                // "_cat" (posids 0) keeps the whole string as the name with id 0. "abc_def" gives
                // name "def" and, because parsing fails, id 0.
                int posids = list[i].indexOf(CATNUMSEPARATOR);
                if (posids>0) {
                    idst = list[i].substring(0, posids);
                    name = list[i].substring(posids + 1);
                } else {
                    name = list[i];
                    idst = "0";
                }
                id = 0;
                try{
                    id = Integer.parseInt(idst);
                }catch (NumberFormatException nfe){
                    id=0;
                }

                CategoryPicture pic = new CategoryPicture(this,name, id);
                pic.setPersistent(true);
                // Each entry is listed as a folder. Only its .bmp files become frames, so two or
                // more make the picture a GIF through addPicturePath. An entry with no such files
                // is still added, with no paths.
                String[] fgif = am.list(categoryPath + File.separator + list[i]);
                if (fgif != null && fgif.length > 0) {
                    for (int j=0; j < fgif.length; j++)
                    {
                        if (fgif[j].endsWith(bmpsuffix) ) {
                            String path = categoryPath + File.separator + list[i] +File.separator+ fgif[j];
                            Log.w(PersistentAssetStorage.TAG, "Path added " + path);
                            pic.addPicturePath(path);
                        }
                    }
                }
                pictures.add(pic);
            }

        }
        return true;
    }

    //load category icon only
    public boolean loadFromOwn(Context context, AssetManager am, String cPath) throws IOException{
        Log.e(TAG, "loadFromOwn: cPath "+cPath );
        this.categoryPath = cPath;
        InputStream ims = am.open(this.categoryPath+File.separator+this.iconFile); //include in category definition
        this.icon = BitmapFactory.decodeStream(ims);
        ims.close();
       // Unlike the other loaders, this returns true even when the icon decodes to null.
       return true;
    }

    //getters
    public Bitmap getIcon() {
        return this.icon;
    }
    public String getName() {
        return this.categoryName;
    }
    public boolean isPersistent() {
        return this.isPers;
    }

    public int getPicturesNum() {
        return this.pictures.size();
    }
    public CategoryPicture getPictureAtIndex(int index) {
        // An out-of-range index returns null rather than throwing.
        if (index<0 || index>=this.pictures.size()) return null;
        return this.pictures.get(index);
    }
    /**
     * Linear scan; with duplicate ids the earliest picture in the list wins.
     */
    public CategoryPicture getPictureById(int id) {
        for (CategoryPicture pic : this.pictures) {
            if (pic.getID() == id) {
                return pic;
            }
        }
        return null;
    }

    public CategoryPicture getPictureByName(String pictureName) {
        if (pictureName == null) return null;
        for (CategoryPicture pic : this.pictures) {
            // Exact, case-sensitive match on the name; the first match is returned.
            if(pic.getName().compareTo(pictureName) == 0){
                return pic;
			}
        }
        return null;
    }

	//API for the model
    public void addPicture(CategoryPicture imagePicture) {
		// CategoryPicture does not override equals, so this is an identity check: a copy made with
		// the copy constructor is added beside its source.
		if (!pictures.contains(imagePicture))
			this.pictures.add(imagePicture);
    }
    /**
     * Returns the live list, so callers that change it change this category.
     */
    public ArrayList<CategoryPicture> getPictures() {
        return this.pictures;
    }
    public void deleteNonPersistent(Context context, CategoryPicture picture) {
        // Persistent pictures are left untouched, both in the list and on disk.
        if(picture.isPersistent()) return;
        //remove non persistent picture
        Logger.INSTANCE.w("Delete non persistent "+picture.getName());
		if (pictures.contains(picture))
			pictures.remove(picture);
		// Each path is passed to Context.deleteFile as a file name in app private storage, the
		// same form getData opens with openFileInput. Files are deleted even when the picture was
		// not in this category's list.
		for (String path : picture.getGifPaths())
			context.deleteFile(path);
    }
}
