/*
 * Keeps an in-memory list of favorite pictures, with no two sharing an ID, and mirrors that list
 * to the default shared preferences as a set of ID strings. loadFromPersistent rebuilds the list
 * by parsing each stored entry as an integer and resolving it through
 * PersistentAssetStorage.getPictureById, then adding it through addToFavorites, which also sets
 * the picture's favorited flag. The storage must therefore already hold its categories when
 * loading runs. saveToPersistent writes the current IDs back under the same key.
 */
package com.fenvevo.fenvevo2.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Favorites {
    /**
     * Entries are unique by ID as long as they are added through addToFavorites; order is
     * insertion order.
     */
    private ArrayList <CategoryPicture> favPictures;
    private PersistentAssetStorage storage;
    private Context context;
    /**
     * Preference key holding the set of favorite IDs as decimal strings.
     */
    private static final String FAV_STRING_SET_NAME = "FAVORITES_PERSISTENT";
    private static final String TAG = Favorites.class.getSimpleName();

    public Favorites(Context context,PersistentAssetStorage storage){
        this.context = context;
        favPictures = new ArrayList<>();
        this.storage = storage;
    }

    /*
     * add picture to internal memory
     */
    public boolean addToFavorites (CategoryPicture pictureToInsert){
        if (pictureToInsert == null) return false;
        boolean isExisted = false;
        for (CategoryPicture category : favPictures){
            // Duplicates are detected by ID, not by object, so a different picture object with an
            // ID already present is rejected and its flag is left untouched.
            if (category.getID() == pictureToInsert.getID()){
                isExisted = true;
                break;
            }
        }

        if (isExisted == false){
            pictureToInsert.setFavorited(true);
            favPictures.add(pictureToInsert);
        } else{
            return false;
        }
        return true;
    }

    /*
     * remove picture from internal memory
     */
    public boolean removeFromFavorites (CategoryPicture pictureToRemove){
        if (pictureToRemove == null) return false;
        // The flag is cleared before the search, so a picture that is not in the list still ends
        // up unfavorited while the method returns false.
        pictureToRemove.setFavorited(false);
        boolean isExisted = false;
        for (int i = 0 ; i < favPictures.size();i++){
            if (pictureToRemove.getID() == favPictures.get(i).getID()){
                isExisted = true;
                // Breaking right after the removal keeps the index valid; only the first entry
                // with that ID is removed.
                favPictures.remove(i);
                break;
            }
        }
        if (isExisted == false){
            return false;
        } else{
            return true;
        }
    }

    /*
     * check if in internal memory
     */
    public boolean isInFavorites (CategoryPicture pictureToExam){
        if (pictureToExam == null) return false;
        boolean isInFavorite = false;
        for (CategoryPicture picture : favPictures){
            if (picture.getID() == pictureToExam.getID()){
                isInFavorite = true;
                break;
            }
        }

        return isInFavorite;
    }

    /*
     * get internal memory
     */
    public ArrayList <CategoryPicture> getFavorites(){
        // Returns the live list rather than a copy, and loadFromPersistent swaps in a new list, so
        // a reference taken earlier goes stale after a load.
        return favPictures;
    }

    public CategoryPicture getByName(String name){
        for (CategoryPicture picture : favPictures){
            // Case-insensitive match where the first hit wins; a null name matches nothing because
            // equalsIgnoreCase(null) is false.
            if (picture.getName().equalsIgnoreCase(name)) return picture;
        }
        return null;
    }
    /*
     * load persistent
     */
    public void loadFromPersistent(){
       Logger.INSTANCE.w("FAVORITES : LOAD FROM persistent");

        // The list is replaced, not merged, so with no stored set the favorites end up empty.
        favPictures = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> idsString = prefs.getStringSet(FAV_STRING_SET_NAME, null);

        Logger.INSTANCE.w("FAVORITES : LOAD FROM persistent :"+idsString);

        if (idsString == null) return;
        for (final String id : idsString){
            try{
                int idInt;
                // An entry that is not an integer is logged and skipped; the others still load.
                idInt = Integer.parseInt(id);
                ids.add(idInt);
                Log.e(TAG, "loadFromPersistent: picture ID "+idInt );
            }
            catch (NumberFormatException exception){
                Logger.INSTANCE.e("Favorites persistent extraction :"+id+" is not integer index");
            }
        }

        for (final Integer id: ids){
            // An ID that the storage no longer knows yields null, which addToFavorites rejects, so
            // such IDs drop out silently. Set iteration order is not defined, so the list order
            // after a load is arbitrary.
            final CategoryPicture picture = storage.getPictureById(id);
            addToFavorites(picture);
        }
    }


    /*
     * save persistent
     */
    public void saveToPersistent(){

        Set <String> ids = new HashSet <String>();
        for (CategoryPicture favPicture : favPictures){
            // The HashSet collapses any repeated IDs into one string each.
            ids.add(""+favPicture.getID() );
            Log.e(TAG, "saveToPersistent: picture "+favPicture.getID() );
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Logger.INSTANCE.w("FAVORITES : SAVE TO persistent :"+ids);
        prefsEditor.putStringSet(FAV_STRING_SET_NAME,ids);
        // commit writes synchronously, replacing the whole stored set with the current one.
        prefsEditor.commit();

    }

}
