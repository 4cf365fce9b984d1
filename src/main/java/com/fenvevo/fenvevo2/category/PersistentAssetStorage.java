/*
 * Builds the picture catalog from the app's assets plus user-made BMP files in the app's private
 * files directory, and saves new drawings, QR codes and multi-frame GIFs there.
 * createStorageFromDescriptor or createStorage fills the category list, notes the three special
 * categories, loads their asset content through loadFromOwn, and then calls
 * loadAllNonPersistentCategories. That method turns file names of the form type|ID-frame_name.bmp
 * into pictures, and on first app start it first renumbers the files into fixed ID ranges. The
 * save methods take the next ID above the current maximum, write the bitmap, register the picture
 * and, when a Favorites object was set through setFavorites, update it.
 */
package com.fenvevo.fenvevo2.category;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.data.config.Config;
import com.fenvevo.fenvevo2.utils.Logger;
import com.fenvevo.fenvevo2.visualcomponents.AndroidBMPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/*
 * AssetStorage - physical storage that manage access to all categories
 */

public class PersistentAssetStorage {
    public static final String TAG = PersistentAssetStorage.class.getSimpleName();
    /**
     * ID ranges for user pictures, disjoint and contiguous: own 3000–3340, QR 3341–3640, GIF
     * 3641–4021. Both the save methods and the renaming increment before assigning, so each
     * range's lowest value is never handed out; 3001 is the first own ID.
     */
    public static final int MIN_OWN_INDEX = 3000;
    public static final int MAX_OWN_INDEX = 3340;
    public static final int MIN_QR_INDEX = 3341;
    public static final int MAX_QR_INDEX = 3640;
    public static final int MIN_GIF_INDEX = 3641;
    public static final int MAX_GIF_INDEX = 4021;

    /**
     * Lookups walk this list in order and the first match wins, so the order decides which picture
     * is found when IDs or names repeat.
     */
    private ArrayList<Category> categories;


    private Category ownCategory; //category that holds all own created figures
    private Category qrCodesCategory; //category that holds all qr codes
    private Category myGifCategory; //category that holds all own created GIFs

    private AppCompatActivity activity;
    private Favorites favorites;

    /**
     * Leading digit of a user file name, e.g. "1|" marks a QR code.
     */
    public static final int MY_PICTURES = 0; //own and created locally
    public static final int MY_QRCODES = 1;
    public static final int MY_GIFS = 2;
    public static final String ROOT = "categories";
    /**
     * Together these form names such as "2|3712-9_guitar.bmp": type, '|', ID, '-', frame number,
     * '_', name.
     */
    public static final String TYPE_SEPARATOR = "|";
    public static final String NUM_SEPARATOR = "_";
    public static final String INDEX_SEPARATOR = "-";
    /*
     * Constructor
     */
    public PersistentAssetStorage(AppCompatActivity activity){
        this.activity = activity;
        categories = new ArrayList<>();
    }

    public void setFavorites(Favorites favorites) {
        this.favorites = favorites;
    }

    /**
     * The descriptor's first line is the category count; each category then contributes a name
     * line followed by whatever Category.loadFromDescriptor reads from the same reader. Returns
     * false on a missing name line, a failed category load or an IOException.
     */
    public boolean createStorageFromDescriptor(){
        Log.e(TAG, "createStorageFromDescriptor: start" );
        AssetManager assetManager = activity.getAssets();
        int categoryNum;
        ownCategory = null;
        qrCodesCategory = null;
        BufferedReader reader = null;

        try {
            assetManager.list(ROOT);
            final String descriptorName = "categories_descriptor.txt";
            final InputStream  stream = assetManager.open(descriptorName);
            Log.e(TAG, "createStorageFromDescriptor: read categories_descriptor.txt" );
            reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
            String categoriesCountTxt = reader.readLine();
            // A missing or non-numeric count means zero categories, and the method still goes on
            // to load user files and returns true.
            if(categoriesCountTxt !=null ) {
                try {
                    categoryNum = Integer.parseInt(categoriesCountTxt);
                } catch (NumberFormatException exception) {
                    categoryNum = 0;
                }
            }
            else
                categoryNum = 0;
            // Categories must appear in the file order, because every category consumes its own
            // section before the next name line is read.
            for(int i=0;i<categoryNum;i++){
                final String categoryName = reader.readLine();
                if (categoryName == null ){ //descriptor is broken
                    reader.close();
                    return false;
                }
                final Category category = new Category(categoryName);
                boolean load_files = true;

                Logger.INSTANCE.w("Category :"+categoryName);


                // Names match case-insensitively. Only the first "My Drawings" is kept, while a
                // later QR or GIF category replaces an earlier one. For these three, false is
                // passed as the last argument, and their content is read afterwards through
                // loadFromOwn.
                if(categoryName.equalsIgnoreCase("My Drawings")){
                    if(ownCategory == null){
                        ownCategory = category;
                    }
                    Log.e(TAG, "createStorageFromDescriptor: own category create");
                    load_files = false;

                }

                if(categoryName.equalsIgnoreCase("My QR Codes")){
                    qrCodesCategory = category;
                    Log.e(TAG, "createStorageFromDescriptor: qr category create");
                    load_files = false;
                }

                if(categoryName.equalsIgnoreCase("My GIFs")){
                    myGifCategory = category;
                    Log.e(TAG, "createStorageFromDescriptor: gif category create");
                    load_files = false;
                }

                // After this call the reader must sit on the next category's name line; any
                // failure aborts the whole build.
                boolean isSuccess = category.loadFromDescriptor(activity,assetManager,reader,load_files);
                if(isSuccess == false){
                    Log.e(TAG, "createStorageFromDescriptor: loadFromDescriptor Error!!!!!!" );
                    reader.close();
                    return false;
                }

                categories.add(category);

                //place COVID-19 category first
                if(category.getName().equals("COVID-19")){
                    // A category named exactly "COVID-19" (case-sensitive) moves from the end to
                    // index 0, so if several share the name the last one read ends up first.
                    int lastIndex = categories.size()-1;
                    categories.remove(lastIndex);
                    categories.add(0, category);

                }
            }
            // The reader is closed before loadFromOwn runs; that method gets an asset path such as
            // "categories/My QR Codes".
            reader.close();
            Log.e(TAG, "createStorageFromDescriptor: close reader" );
            //read own categories
            if(ownCategory!=null)
                ownCategory.loadFromOwn(activity,assetManager, ROOT+ File.separator+ownCategory.getName());
            if(qrCodesCategory!=null)
                qrCodesCategory.loadFromOwn(activity,assetManager,ROOT+ File.separator+qrCodesCategory.getName());
            if(myGifCategory!=null)
                myGifCategory.loadFromOwn(activity,assetManager,ROOT+ File.separator+myGifCategory.getName());
            Log.e(TAG, "createStorageFromDescriptor: end read descriptor" );
            /*
             * load non persistent categories
             */
            loadAllNonPersistentCategories();
            return true;
        } catch (IOException e) {
            Logger.INSTANCE.e(e.getMessage());
            Log.e(TAG, "createStorageFromDescriptor: Exception", e );
            // Closes the reader on the error path, ignoring any failure while closing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /*
     * creating assets storage
     */
    public boolean createStorage(){
        // Builds the catalog without a descriptor: each entry under the assets "categories" folder
        // becomes a new Category, and only the three special ones get content, from loadFromOwn.
        ownCategory = null;
        qrCodesCategory = null;
        AssetManager assetManager = activity.getAssets();
        String categoryNames[];
        int i;
        try {
            // An IOException returns false and keeps whatever categories were added before it.
            categoryNames = assetManager.list(ROOT);
            for(i=0;i<categoryNames.length;i++){
                String categoryName = categoryNames[i];
                Category category = new Category(categoryName);
                Logger.INSTANCE.w("Category :"+categoryName);
                //check if we loaded the OWN category
                if(categoryName.equalsIgnoreCase("My Drawings")){
                    if(ownCategory == null){
                        ownCategory = category;
                    }

                }

                if(categoryName.equalsIgnoreCase("My QR Codes")){
                    qrCodesCategory = category;
                }

                if(categoryName.equalsIgnoreCase("My GIFs")){
                    myGifCategory = category;
                }

                categories.add(category);
            }
            //read own categories
            if(ownCategory!=null)
                ownCategory.loadFromOwn(activity,assetManager, ROOT+ File.separator + ownCategory.getName());

            if(qrCodesCategory!=null)
                qrCodesCategory.loadFromOwn(activity,assetManager,ROOT+ File.separator + qrCodesCategory.getName());

            if(myGifCategory!=null)
                myGifCategory.loadFromOwn(activity,assetManager,ROOT+ File.separator + myGifCategory.getName());


            /*
             * load non persistent categories
             */
            loadAllNonPersistentCategories();
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * Scans the private files directory, attaches each user BMP to the own, QR or GIF category by
     * its type digit, and groups GIF frames by name.
     */
    private void loadAllNonPersistentCategories(){
        String filename;
        File file;
        int i;
        final File filesDir = activity.getFilesDir();
        Log.e(TAG, "loadAllNonPersistentCategories: start" );
        // When the directory cannot be listed, the first-start flag is still cleared, so the
        // renumbering never runs on a later start.
        if(filesDir == null) return;
        File [] files = filesDir.listFiles();


        if(files == null ){
            if (Config.INSTANCE.getFirstStartApp() == true){ //if app was installed we have to do renaming
                Config.INSTANCE.setFirstStartApp(false);
            }
            return;
        }

        // Renumbering changes file names, so the directory is listed again to pick up the new
        // ones.
        if (Config.INSTANCE.getFirstStartApp() == true){ //if app was installed we have to do renaming
            matchCheckIdAndRename(files);
            files = filesDir.listFiles();
        }


        if(files == null) return;

        // Maps each full file name to its frame number, for the GIF frame sort at the end.
        final HashMap<String, Integer> frames = new HashMap<>(); //frame number of each file name
        for(i=0;i<files.length;i++){
            file = files[i];
            if(file == null){
                continue;
            }
            filename = file.getName();
            Log.e(TAG, "loadAllNonPersistentCategories: filename = "+filename );
            int id, type;
            if(file.isDirectory()){
                continue;
            }

            /*
             * this loop read filenames like that: "0|3187-1_fenvevo.bmp" ,  "1|3412-1_13.bmp" and "2|3712-9_guitar.bmp"
             * every part of the filename correspond to separate information about image
             * - 0 | - is the type of the file  0 for own created , 1 - for qr code , 2 - for gif
             * - 3187 - ID associated with image
             * - 1 is the id of the particular image in the gif  , like every photo could be associated with ID to put it into category
             * animation ,every subphoto has it id
             * - remain is filename
             */



            id = -1;
            type = -1;
            // Anything that is not a BMP, such as other app files, is ignored.
            if (filename.endsWith(".bmp")!=true)
            {
                continue;
            }
            Logger.INSTANCE.w("  filename OWN+QR+GIF  "+filename+": date: "+new Date(file.lastModified()));

            try{
                // Fixed positions: character 0 is the type, characters 2–5 the ID, so a four-digit
                // ID is assumed. "0|3187-1_fenvevo.bmp" gives type 0 and ID 3187. On a parse
                // failure type is -1, which matches no category.
                type = Integer.parseInt(filename.substring(0,1));
                id = Integer.parseInt(filename.substring(2,6));
            }
            catch(NumberFormatException exception){
                type = -1;
                id = -1;
            }

            int index = filename.indexOf(NUM_SEPARATOR);
            // The first '_' must be at position 8 or later, leaving at least one frame digit after
            // the '-' at position 6; "0|3187-1_fenvevo.bmp" has it at 8. A name without '_' gives
            // -1 and is skipped.
            if(index < 8)
                continue;

            int frame = 0;
            try{
                // Frame digits run from position 7 up to the '_', so "-12_" gives 12; non-numeric
                // text leaves frame 0.
                frame = Integer.parseInt(filename.substring(7,index));
            }
            catch(NumberFormatException exception){

            }
            // Recorded for every file, though only GIF paths are ever sorted by it.
            frames.put(filename, frame);

            int filename_start = filename.indexOf(".bmp");

            // The first ".bmp" must come after the frame part, or the file is skipped.
            if(filename_start < 8)
                continue;


            // The name lies between the first '_' and the first ".bmp"; "0|3187-1_fenvevo.bmp"
            // gives "fenvevo".
            String name_without_id = filename.substring(index+1,filename_start);

            // Each own or QR file becomes its own picture, marked non-persistent, whose path is
            // the bare file name inside the files directory. A type of -1 from a failed parse
            // matches none of these branches.
            if(type==MY_PICTURES) {
                if (ownCategory != null) {
                    final CategoryPicture picture = new CategoryPicture(ownCategory,name_without_id, id);
                    picture.setPersistent(false);
                    picture.addPicturePath(filename);
                    ownCategory.addPicture(picture);
                }
            }

            if(type==MY_QRCODES) {
                if (qrCodesCategory != null) {
                    final CategoryPicture picture = new CategoryPicture(qrCodesCategory,name_without_id, id);
                    picture.setPersistent(false);
                    picture.addPicturePath(filename);
                    qrCodesCategory.addPicture(picture);
                }
            }


            if(type==MY_GIFS) {
                if (myGifCategory != null) {
                    // GIF frames are grouped by name: the first file seen for a name creates the
                    // picture with that file's ID, and later files with the same name are appended
                    // even if their ID differs. "2|3712-1_guitar.bmp" and "2|3712-2_guitar.bmp"
                    // become one picture with two paths.
                    final CategoryPicture pictureCheck = myGifCategory.getPictureByName(name_without_id);
                    CategoryPicture picture;
                    if(pictureCheck == null){
                        //first frame of this gif
                        picture = new CategoryPicture(myGifCategory,name_without_id, id);
                        picture.setPersistent(false);
                        picture.addPicturePath(filename);
                        myGifCategory.addPicture(picture);
                        Logger.INSTANCE.w("Create GIF name "+name_without_id+" "+filename);
                    }
                    else{
                        picture = pictureCheck;
                        picture.addPicturePath(filename);
                        Logger.INSTANCE.w("Add without creation "+name_without_id+" "+filename);
                    }
                }
            }
        }
        // Files are listed in no fixed order, so each GIF's frames are put in frame number order.
        if(myGifCategory != null)
            for(CategoryPicture gif : myGifCategory.getPictures())
                Collections.sort(gif.getGifPaths(), (a, b) -> frames.get(a) - frames.get(b));
    }


    /*
     * rename files on first start to assign new IDs
     */

    private File [] matchCheckIdAndRename(File files[]){
        // First-start renumbering: own files get IDs from 3001 up, QR files from 3342 and GIF
        // names from 3642. Each counter sticks at its range maximum, so files beyond a range's
        // capacity all share its top ID.
        String filename;
        File file;
        int i_start = MIN_OWN_INDEX;
        int i_qr = MIN_QR_INDEX;
        int i_gif = MIN_GIF_INDEX;
        final HashMap<String, Integer> gifIds = new HashMap<>(); //new ID of each gif name
        int newIndex = 0;
        int i;

        // Holds one entry per renamed file; skipped directories and non-BMP files leave trailing
        // nulls.
        File [] newNames = new File[files.length];

        for(i = 0;i<files.length;i++){
            file = files[i];
            filename = file.getName(); //0|3187-1_fenvevo.bmp
            if(file.isDirectory())
                continue;
            if (filename.endsWith(".bmp")!=true)
                continue;
            int newId;
            // The type comes from the "1|" or "2|" prefix; every other BMP, including malformed
            // names, falls into the own range.
            if(filename.startsWith(MY_QRCODES+TYPE_SEPARATOR)){
                i_qr++;
                if(i_qr > MAX_QR_INDEX){ //no free indexes
                    i_qr = MAX_QR_INDEX;
                }
                newId = i_qr;
            }
            else if(filename.startsWith(MY_GIFS+TYPE_SEPARATOR)){
                // The key is everything after the first '_', e.g. "guitar.bmp", so all frames of
                // one GIF name share a single new ID while each new name takes the next one.
                final String gifName = filename.substring(filename.indexOf(NUM_SEPARATOR)+1);
                if(!gifIds.containsKey(gifName)){
                    i_gif++;
                    if(i_gif > MAX_GIF_INDEX){ //no free indexes
                        i_gif = MAX_GIF_INDEX;
                    }
                    gifIds.put(gifName, i_gif);
                }
                newId = gifIds.get(gifName);
            }
            else {
                i_start++;
                if(i_start > MAX_OWN_INDEX){ //no free indexes
                    i_start = MAX_OWN_INDEX;
                }
                newId = i_start;
            }
            // Characters 2–5 are taken as the old ID; with new ID 3001, "0|3187-1_fenvevo.bmp"
            // becomes "0|3001-1_fenvevo.bmp".
            String idString = filename.substring(2,6);
            String new_filename = filename.replace(idString,String.valueOf(newId));
            File from_file = new File(file.getParentFile(),filename);
            File to_file = new File(file.getParentFile(),new_filename);
            from_file.renameTo(to_file);
            Log.e(TAG, "matchCheckIdAndRename: from file = "+from_file.getName() );
            Log.e(TAG, "matchCheckIdAndRename: to fileTo = "+to_file.getName() +"\n  " );
            newNames[newIndex] = to_file;
            newIndex++;
        }
        // Cleared here as well, so the renumbering runs once per first start.
        Config.INSTANCE.setFirstStartApp(false);
        return newNames;
    }

    /*
     * get picture by ID
     */
    public CategoryPicture getPictureById(int id) {
        // Searches categories in list order; the first picture with the ID wins, and null means
        // none was found.
        for (Category category : categories){
            final CategoryPicture pic = category.getPictureById(id);
            if (pic != null){
                return pic;
            }
        }
        return null;
    }
    /*
     * get picture by name
     */
    public CategoryPicture getPictureByName(String name) {
        for (Category category : categories){
            final CategoryPicture pic = category.getPictureByName(name);
            if (pic != null){
                return pic;
            }
        }
        return null;
    }

    /*
     * update synchronized flag of every picture
     */
    public synchronized void updateSynchronized(SynchronizedPictures synchronizedPictures){
        // Synchronized on this instance. Every picture's flag is overwritten, true only when its
        // ID is in the given set, so pictures dropped from the set are reset to false.
        for (Category category : categories){
            for (CategoryPicture picture:category.getPictures()){
                if (synchronizedPictures.isInSynchronized(picture.getID()) == true){
                    picture.setSynchronized(true);
                } else {
                    picture.setSynchronized(false);
                }
            }
        }
    }

    /*
     * getter for category hierarchy
     */
    public ArrayList <Category> getCategoriesList(){
        return  categories;
    }

    /*
     * check if picture with name is existed in QR category
     */
    public boolean isInQRCategory(String pictureName){
        // Without a QR category found during the build, no name counts as present.
        if(qrCodesCategory == null){
            return false;
        }
        final CategoryPicture pic = qrCodesCategory.getPictureByName(pictureName);
        return (pic != null);
    }
    /*
     * get qr picture by name
     */
    public CategoryPicture getFromQR(String pictureName){
        // Requires the QR category to have been found during the build.
        return qrCodesCategory.getPictureByName(pictureName);
    }
    /*
     * get own picture by name if existed
     */
    public CategoryPicture getFromOwn(String pictureName){
        // Requires the "My Drawings" category to have been found during the build.
        return ownCategory.getPictureByName(pictureName);
    }

    /*
     * get gif picture by name
     */
    public CategoryPicture getFromGif(String name) {
        // Requires the GIF category to have been found during the build.
        return myGifCategory.getPictureByName(name);
    }

    /*
     * get non persistent files
     */
    public int getNonPersistentNum() {
        // Counts every picture in the three special categories, including any that loadFromOwn
        // took from the assets.
        int num = 0;
        if (ownCategory != null)
            num += ownCategory.getPicturesNum();
        if (qrCodesCategory != null)
            num += qrCodesCategory.getPicturesNum();
        if (myGifCategory != null)
            num += myGifCategory.getPicturesNum();
        return num;
    }

    /*
     * save GIF figure
     */
   public boolean saveGif(String name, ArrayList <Bitmap> Images ,boolean isFavorite) {
        // The new ID is one above the highest in the GIF category, with the search starting at
        // MIN_GIF_INDEX: IDs 3642 and 3650 give 3651, and an empty category gives 3642. Once 4021
        // is reached, every new GIF reuses it.
        CategoryPicture gif = null;
        int id;
        int max_id = MIN_GIF_INDEX;
        for (CategoryPicture pic : myGifCategory.getPictures()) {
            if (pic.getID() > max_id) {
                max_id = pic.getID();
            }
        }
        id = max_id + 1;

        if(id>MAX_GIF_INDEX){
            id = MAX_GIF_INDEX; //ALL GIF INDEXES BUSY
        }

        String filename = MY_GIFS+TYPE_SEPARATOR+id+INDEX_SEPARATOR;

        try {

            for(int i=0;i<Images.size();i++){
                final Bitmap gifPart = Images.get(i);
                // Frames are numbered from 1 in list order, e.g. "2|3651-1_name.bmp" then
                // "2|3651-2_name.bmp", matching what loadAllNonPersistentCategories parses.
                final String subFilename = filename+(i+1)+NUM_SEPARATOR+name+".bmp";
                if (!AndroidBMPUtil.save(gifPart, activity.openFileOutput(subFilename, Context.MODE_PRIVATE)))
                    throw new IOException();
                // The picture object is created only after the first frame is written; a failed
                // write on any frame returns false before the GIF joins the category.
                if(i==0) {
                    gif = new CategoryPicture(myGifCategory, name, id);
                    gif.setPersistent(false);
                    gif.setFavorited(isFavorite);
                    gif.addPicturePath(subFilename);
                }
                else if(gif!=null) {
                    gif.addPicturePath(subFilename);
                }

            }
            // Favorites are updated and saved before the category gains the GIF at the end.
            if(isFavorite == true && favorites!=null && gif!=null){
                favorites.addToFavorites(gif);
                favorites.saveToPersistent();
            }
            Toast.makeText(activity, R.string.file_saved_to_category_my_gifs, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Logger.INSTANCE.w("save GIF file not performed !!!");
            return false;
        }

        // Reached only when every frame was written without error.
        myGifCategory.addPicture(gif);
        return true;
    }

    /*
     * save device created BMP figures
     */
    public boolean saveToOwn(String name, Bitmap bitmap, boolean isFavorite) {
        CategoryPicture ownFigure;
        int id;
        int max_id = MIN_OWN_INDEX;
        // Same ID rule as for GIFs: an empty category gives 3001, and once 3340 is reached it is
        // reused.
        for (CategoryPicture pic : ownCategory.getPictures()) {
            if (pic.getID() > max_id) {
                max_id = pic.getID();
            }
        }
        id = max_id + 1;

        if(id>MAX_OWN_INDEX){
            id = MAX_OWN_INDEX; //ALL OWN INDEXES BUSY
        }
        // A single frame numbered 1, e.g. "0|3001-1_name.bmp", so the same file parser reads it
        // back.
        String filename = MY_PICTURES+TYPE_SEPARATOR+id+INDEX_SEPARATOR+1+NUM_SEPARATOR+name+".bmp";
        Logger.INSTANCE.w("Add and save  own file "+filename);
        Log.e(TAG, "saveToOwn: filename = "+filename );
        try {
            if (!AndroidBMPUtil.save(bitmap, activity.openFileOutput(filename, Context.MODE_PRIVATE))) {
                throw new IOException();
            }

            // The picture is created and added only after the bitmap was written.
            ownFigure = new CategoryPicture(ownCategory, name,id);
            ownFigure.setPersistent(false);
            ownFigure.setFavorited(isFavorite);
            ownFigure.addPicturePath(filename);
            ownCategory.addPicture(ownFigure);
            if(isFavorite == true && favorites!=null){
                favorites.addToFavorites(ownFigure);
                favorites.saveToPersistent();
            }
            Toast.makeText(activity, R.string.file_saved_to_category_my_drawings, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Logger.INSTANCE.w("Add and save file not performed !!!");
            return false;
        }
        return true;
    }



    /*
     * save QR figure
     */
    public boolean saveToQR(String name, Bitmap bitmap,boolean isFavorite) {
        CategoryPicture ownFigure;
        int id;
        int max_id = MIN_QR_INDEX;
        // An empty QR category gives ID 3342; once 3640 is reached it is reused.
        for (CategoryPicture pic : qrCodesCategory.getPictures()) {
            if (pic.getID() > max_id) {
                max_id = pic.getID();
            }
        }

        id = max_id + 1;

        if(id>MAX_QR_INDEX){
            id = MAX_QR_INDEX; //ALL QR INDEXES BUSY
        }
        // For example "1|3342-1_name.bmp".
        String filename = MY_QRCODES+TYPE_SEPARATOR+id+INDEX_SEPARATOR+1+NUM_SEPARATOR+name+".bmp";
        Logger.INSTANCE.w("Add and save qr file "+filename);
        try {
            if (!AndroidBMPUtil.save(bitmap, activity.openFileOutput(filename, Context.MODE_PRIVATE))) {
                throw new IOException();
            }

            ownFigure = new CategoryPicture(qrCodesCategory, name,id);
            ownFigure.setPersistent(false);
            ownFigure.setFavorited(isFavorite);
            ownFigure.addPicturePath(filename);
            qrCodesCategory.addPicture(ownFigure);
            if(isFavorite == true && favorites!=null){
                favorites.addToFavorites(ownFigure);
                favorites.saveToPersistent();
            }
            Toast.makeText(activity, R.string.file_saved_to_category_my_qr_codes, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Logger.INSTANCE.w("Add and save file not performed !!!");
            return false;
        }

        return true;
    }


    /*
     * create bitmap storage according to text recognition results
     */
    public  Category createCategoryForTextSpeech(ArrayList<String> words){
        // Three-step search, where each later step runs only if the earlier steps found nothing:
        // names equal to one of the words, then names containing all the words, then names
        // containing any of them. With words ["red","car"], a picture named "car" stops at step
        // one. The "Voice" category is returned but not added to the category list.
        final String voiceName = "Voice";
        final Category category = new Category(voiceName);
        final ArrayList<CategoryPicture> pictureToAdd = new ArrayList<>();
        //step - 1 get all one word hits
        for(Category temp_category:categories){
            for(CategoryPicture picture:temp_category.getPictures()){
                if( (isOneInWords(picture.getName().toLowerCase(),words)) == true){
                    pictureToAdd.add(picture);
                }
            }
        }
        if(pictureToAdd.size() == 0){ //if one word hits is empty
            for(Category temp_category:categories){
                for(CategoryPicture picture:temp_category.getPictures()){
                    // With an empty word list, step one finds nothing and hasAllWords is true for
                    // every name, so every picture is returned.
                    if( (hasAllWords(picture.getName().toLowerCase(),words)) == true){
                        pictureToAdd.add(picture);
                    }
                }
            }
        }
        if(pictureToAdd.size() == 0){
            for(Category temp_category:categories){
                for(CategoryPicture picture:temp_category.getPictures()){
                    if( (containWords(picture.getName().toLowerCase(),words)) == true){
                        pictureToAdd.add(picture);
                    }
                }
            }
        }

        for(CategoryPicture figure:pictureToAdd){
            category.addPicture(figure);
        }

        return category;
    }

    /*
     * check if all words of the list are in the string
     */
    private boolean hasAllWords(String item, ArrayList<String> words){
        // True for an empty list, since no word can fail the check.
        for (String word: words){
            if (item.toLowerCase().contains(word.toLowerCase()) == false){
                return false;
            }
        }
        return true;
    }

    /*
     * check if the string equals one word of the list
     */
    private boolean isOneInWords(String item, ArrayList<String> words){
        for (String word: words){
            // compareTo returning 0 on both lowercased strings means they are equal.
            if (item.toLowerCase().compareTo(word.toLowerCase())==0){
                return true;
            }
        }
        return false;
    }

    /*
     * check if one word of the list is in the string
     */
    private boolean containWords(String item, ArrayList<String> words){
        for (String word: words){
            // False for an empty list; a single substring hit is enough.
            if (item.toLowerCase().contains(word.toLowerCase()) == true){
                return true;
            }
        }
        return false;
    }
}
