/*
 * Keeps an ordered list of picture ids, each masked to its low 12 bits, plus a single static
 * "current" id that removals move to a neighbouring entry. The add, remove, query, getter and
 * load-from-array methods lock on the object, while the current id is shared by every instance.
 * The list is saved to and restored from the default SharedPreferences as a string set keyed by a
 * serial number. It can also be turned into a Category by looking up each id in a
 * PersistentAssetStorage.
 */
package com.fenvevo.fenvevo2.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvevo.fenvevo2.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SynchronizedPictures {

  private Context context;


  /**
   * Ids in insertion order; addToSynchronized keeps them free of repeats.
   */
  private ArrayList<Integer> synchroPictures;

  private static final String SYNCHRO_STRING_SET_NAME = "SYNCHRO_STRING_SET_NAME";

  public SynchronizedPictures(Context context){
    currentPict = 0;
    synchroPictures = new ArrayList<>();
    this.context = context;
  }

  /**
   * Returns false and leaves the list unchanged when pictureId already equals an entry; the
   * comparison uses the value as passed, before masking.
   */
  public synchronized boolean addToSynchronized( int pictureId ){
    for( Integer i : synchroPictures ){
      if( i == pictureId ) {
        return false;
      }
    }
    // only the 12 lsbs are stored
    synchroPictures.add( Integer.valueOf( pictureId & 0x0FFF ) );
    return true;
  }


  /**
   * Masks the id first, so callers may pass it with higher bits set. If the removed id is current,
   * current moves to the next entry, to the first entry when it was last, or to 0 when it was the
   * only one. Example: with list [5, 9, 12] and current 12, index 2 is removed and current becomes
   * 5; with current 9 it becomes 12.
   */
  public synchronized boolean removeFromSynchronized( int pictureId ){
    pictureId = pictureId & 0x0FFF;
    boolean found = false;
    int idx = 0;

    while( found == false && idx < synchroPictures.size() ) {
      Integer i = synchroPictures.get( idx );
      if( i == pictureId ){

        if( pictureId == currentPict ){

          if( idx < ( synchroPictures.size() - 1 )){
            currentPict = synchroPictures.get( idx + 1 );
          }
          else if( idx > 0 ){
            // this was the last picture. we will arbitrarily select the first one here.
            currentPict = synchroPictures.get( 0 );
          }
          else {
            currentPict = 0;
          }
        }
        // i is an Integer, so this removes by value, not by index.
        synchroPictures.remove( i );
        found = true;
      }
      ++ idx;
    }
    return found;
  }


  public synchronized boolean isInSynchronized( int pictureId ){
    for( Integer i : synchroPictures ){
      if( i == pictureId ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the field itself, so the caller sees, and can change, the live list.
   */
  public synchronized ArrayList<Integer> getSynchronized(){
    return synchroPictures;
  }

  /**
   * Replaces the list with the masked array values and drops repeats through addToSynchronized;
   * for example 0x1005 and 5 both mask to 5, so only one is kept. A null array leaves the list
   * untouched.
   */
  public synchronized void loadSynchonized( int[] synchronizedIntegerArray ){
    if( synchronizedIntegerArray != null ) {
      synchroPictures = new ArrayList<>();
      for( int i = 0; i < synchronizedIntegerArray.length; i ++ ) {
        this.addToSynchronized( synchronizedIntegerArray[ i ] & 0x0FFF );
      }
    }
  }

  /**
   * Static, so one current id is shared by every instance; removal sets it to 0 when the list
   * empties.
   */
  private static int currentPict = 0;

  public static void setCurrent( int picId ){
    currentPict = picId & 0x0FFF;
  }

  public static int getCurrent(){
    return currentPict;
  }


  ///////////////////////
  //
  // PERSISTENT PART
  //


  public void saveToPersistent( String serialNumber ){
    if( serialNumber == null ){
      return;
    }

    // The ids are copied under the lock so the preferences write happens outside it.
    Set< String > stringSet = new HashSet<>();
    synchronized( this ) {
      for( Integer i : this.synchroPictures ){
        stringSet.add( "" + i );
      }
    }
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this.context ).edit();
    Logger.INSTANCE.w(( "Synchronized : SAVE TO persistent :" + stringSet ) );
    editor.putStringSet( serialNumber, stringSet );

    // commit writes synchronously and blocks until the value is stored.
    editor.commit();
  }


  /**
   * True whenever a set is stored under the serial, even an empty one.
   */
  public static boolean hasSynchronizedForDevice( Context context, String serialNumber ){
    if( serialNumber == null ) {
      return false;
    }

    Set< String > stringSet =
        PreferenceManager.getDefaultSharedPreferences( context ).getStringSet( serialNumber, null );

    if( stringSet == null ){
      return false;
    }
    return true;
  }


  /**
   * A null serial or no stored set leaves the list unchanged. Entries that do not parse as
   * integers are logged and skipped. The rebuilt order follows the stored set's iteration order,
   * not the order the ids were saved in.
   */
  public void loadFromPersistent(  String serialNumber ){
    if( serialNumber != null ) {
      ArrayList<Integer> assocFileIndex = new ArrayList<>();

      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this.context );

      Set< String > stringSet = sp.getStringSet( serialNumber, null );
      Logger.INSTANCE.w(( "Syncro : LOAD FROM persistent :" + stringSet ) );

      if ( stringSet == null ) {
        return;
      }

      for( String strr : stringSet ){
        try {
          assocFileIndex.add(Integer.parseInt(strr));
        } catch( NumberFormatException e ){
          Logger.INSTANCE.e(( "Synchronized Pictures persistent extraction :" + strr + " is not integer index" ));
        }
      }

      this.synchroPictures = assocFileIndex;
    }
  }

  /**
   * Builds a Category named Drawings from the pictures in list order, skipping ids that storage
   * cannot resolve.
   */
  public synchronized Category getAsCategory( PersistentAssetStorage storage ) {
    Category syncCategory = new Category("Drawings");

    for( Integer i : this.synchroPictures ){
      CategoryPicture pict = storage.getPictureById(i);
      if( pict != null ){
        syncCategory.addPicture(pict);
      }
    }
    return syncCategory;
  }


  /**
   * Rewrites only the first pattern found, checking .0 through .9 and then (8bit), into words,
   * replacing every occurrence of it, and compares the result with name ignoring case. Example:
   * Star.2 becomes Star two and matches star two. Returns null when no picture matches.
   */
  public CategoryPicture getByName( String name, PersistentAssetStorage storage ){

    Category gifCategory = this.getAsCategory( storage );

    for (CategoryPicture pict : gifCategory.getPictures()) {
      String realName = pict.getName();
      if (realName.contains(".0")) {
        realName = realName.replace(".0", " null");
      } else if (pict.getName().contains(".1")) {
        realName = realName.replace(".1", " one");
      } else if (pict.getName().contains(".2")) {
        realName = realName.replace(".2", " two");
      } else if (pict.getName().contains(".3")) {
        realName = realName.replace(".3", " three");
      } else if (pict.getName().contains(".4")) {
        realName = realName.replace(".4", " four");
      } else if (pict.getName().contains(".5")) {
        realName = realName.replace(".5", " five");
      } else if (pict.getName().contains(".6")) {
        realName = realName.replace(".6", " six");
      } else if (pict.getName().contains(".7")) {
        realName = realName.replace(".7", " seven");
      } else if (pict.getName().contains(".8")) {
        realName = realName.replace(".8", " eight");
      } else if (pict.getName().contains(".9")) {
        realName = realName.replace(".9", " nine");
      } else if (pict.getName().contains("(8bit)")) {
        realName = realName.replace("(8bit)", " eight bit");
      }

      if (realName.equalsIgnoreCase(name)) {
        return pict;
      }
    }
    return null;
  }
}
