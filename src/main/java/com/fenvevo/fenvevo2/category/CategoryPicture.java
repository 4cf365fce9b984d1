/*
 * Represents one picture of a Category: an id, a name and one or more frame paths, where more than
 * one path marks it as a GIF. Persistent pictures read their frames from assets, and
 * non-persistent ones from app private files. getHeaderPrefix picks one of four format codes from
 * persistence, id, name and the GIF flag. getData uses that code to turn each 32x32 frame into 3
 * bytes per pixel of 5-bit channel values, either thresholded or scaled. Two loaders fill the
 * paths from a descriptor reader or an asset folder, and the selected, checked and highlighted
 * flags are plain state for list views.
 */
package com.fenvevo.fenvevo2.category;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CategoryPicture implements Comparable< CategoryPicture> {

    private static final String TAG = CategoryPicture.class.getSimpleName();

    //type of pictures - 1-bit, 5-bit or GIFs 1 and 5 bit
    public static final  int ONEBIT = 0;
    /**
     * getData treats codes below 2, ONEBIT and ONEBITGIF, as thresholded colour.
     */
    public static final  int ONEBITGIF = 1;
    public static final  int FIVEBIT = 2;
    public static final  int FIVEBITGIF =3;

    private Category category;

    private String pictureName;
    /**
     * Set to -1 by the private constructor; Category passes 0 when the id is not yet known or
     * cannot be parsed.
     */
    private int pictureID;


    /**
     * addPicturePath and both loaders set isGif from this list's size, while setPath replaces the
     * list with one path and leaves isGif as it was.
     */
    private ArrayList<String> picturePath; //one or more path if picture is GIF
    private boolean isGif;
    private boolean isSync;
    private boolean isPers;

    private boolean favorited;

    //interractive data
    private boolean selected = false; //for recycler view
    private boolean checked = false; //for recycler view
    private boolean highlited = false; //for recycler view


    /**
     * Leaves category null and the id at -1.
     */
    private CategoryPicture(){
        this.pictureName = "";
        this.pictureID = -1;
        this.isGif = false;
        this.isSync = false;
        this.picturePath = new ArrayList<String>();
        this.isPers = true;
    }

    public CategoryPicture(Category category,String pictureName, int pictureID) {
        this.category = category;
        this.pictureName = pictureName;
        this.pictureID = pictureID;
        this.isGif = false;
        this.isSync = false;
        this.picturePath = new ArrayList<String>();
        this.isPers = true;
    }

    /**
     * The copy shares the source's path list object, so a path added to either picture shows up in
     * both.
     */
    public CategoryPicture(CategoryPicture pic) {
        this.category = pic.getCategory();
        this.pictureName = pic.getName();
        this.pictureID = pic.getID();
        this.picturePath = pic.getGifPaths();
        this.isGif = pic.isGIF();
        this.isSync = pic.isSynchronized();
        this.isPers = pic.isPersistent();

        this.favorited = pic.isFavorited();
        this.selected = pic.isSelected();
        this.checked = pic.isChecked();
        this.highlited = pic.isHighlited();
    }


    //getters and setters
    public void setName(String picture_name) {
        this.pictureName = picture_name;
    }
    public String getName() {
        return this.pictureName;
    }
    public void setID(int id) {
        this.pictureID = id;
    }
    public int getID() {
        return this.pictureID;
    }

    public boolean isGIF() {
        return this.isGif;
    }

    public void setSynchronized(boolean isSync) {
        this.isSync = isSync;
    }
    public boolean isSynchronized() {
        return this.isSync;
    }
    public void setPersistent(boolean isPersistent) {
        this.isPers = isPersistent;
    }
    public boolean isPersistent() {
        return this.isPers;
    }

    public int getGifSize() {
        return this.picturePath.size();
    }

    public void addPicturePath(String path) {
        // A null or empty path is ignored, yet isGif is still recomputed: two stored paths give
        // true, one or none give false.
        if(path!=null && path.length()>0) this.picturePath.add(path);
        if(this.picturePath.size()>1) this.isGif=true;
        else this.isGif=false;
    }

    public String getPath() {
        // With no paths this returns an empty string rather than null.
        if(this.picturePath.size()>0){
            return this.picturePath.get(0);
        }
        return "";
    }

    public void setPath(String path) {
        this.picturePath.clear();
        this.picturePath.add(path);
    }


    public ArrayList<String> getGifPaths(){
        return this.picturePath;
    }

    public void setFavorited(boolean isFavorited) {
        this.favorited = isFavorited;
    }
    public boolean isFavorited() {
        return this.favorited;
    }
    public Category getCategory() {
        return category;
    }

    //interractive data
    public boolean isSelected() {
        return this.selected;
    }
    public void setSelected(boolean state) {
        this.selected = state;
    }
    public boolean isChecked() {
        return this.checked;
    }
    public void setChecked(boolean state) {
        this.checked = state;
    }
    public boolean isHighlited() {
        return this.highlited;
    }
    public void setHighlited(boolean state) {
        this.highlited = state;
    }

    //get pixel data: one 32x32 frame per path, 3 bytes (R, G, B) per pixel
    public byte[] getData(AppCompatActivity context, AssetManager am) {
        // Chooses thresholded or 5-bit output for every frame, based on persistence, id, name and
        // the GIF flag.
        int header = getHeaderPrefix();
        // 3072 bytes per frame; for example, a GIF with 4 frames needs 12288 bytes.
        int picSize = 32 * 32 * 3 * this.picturePath.size(); //picture storage size
        byte[] ds = new byte[picSize];
        Logger.INSTANCE.w("GET DATA : size " + picSize + " " + isGIF());
        Bitmap bmp;
        for(int i = 0; i< this.picturePath.size(); i++){
            String path = this.picturePath.get(i);
            try {
                // Persistent pictures open their path as an asset; the rest open it as a file name
                // in app private storage.
                if(isPersistent()) {
                    InputStream ims = am.open(path);
                    bmp = BitmapFactory.decodeStream(ims);
                    // An undecodable frame or one smaller than 32x32 ends the method with null.
                    // Larger bitmaps are read only from their top-left 32x32 area.
                    if(bmp == null || bmp.getWidth()<32 || bmp.getHeight()<32) {
                        throw (new IOException());
                    }
                    ims.close();
                }else{
                    FileInputStream ims = context.openFileInput(path);
                    bmp = BitmapFactory.decodeStream(ims);
                    if(bmp == null || bmp.getWidth()<32 || bmp.getHeight()<32) {
                        throw (new IOException());
                    }
                    ims.close();
                }

                Log.e(TAG, "getData: icon byte = "+bmp.getByteCount());
                for (int y = 0; y < 32; y++) {
                    for (int x = 0; x < 32; x++) {
                        int clr = bmp.getPixel(x, y);
                        byte r;
                        byte g;
                        byte b = 31;
                        // Codes below 2 are ONEBIT and ONEBITGIF, which use on/off channels.
                        if (header<2){
                            //one bit per channel: full intensity or off
                            r = ((clr >> 16) & 0xFF) > 127 ? (byte) 31 : (byte) 0;
                            g = ((clr >> 8) & 0xFF) > 127 ? (byte) 31 : (byte) 0;
                            if ((clr & 0xFF) <= 127) b = 0;
                        }else {
                            //five bits per channel
                            r = (byte) ((clr >> 19) & 0x1F);
                            g = (byte) ((clr >> 11) & 0x1F);
                            b = (byte) ((clr >> 3) & 0x1F);
                        }
                        // Frame-major, then row, then column: frame 1, y 2, x 5 gives 3072 + 192 +
                        // 15 = 3279.
                        int so = i * 32 * 32 * 3 + y * 32 * 3 + x * 3;
                        ds[so] = r;
                        ds[so + 1] = g;
                        ds[so + 2] = b;
                    }
                }
            }catch(IOException e){
                //error at bitmap reading
                Logger.INSTANCE.e("CategoryPicture : error at bitmap reading");
                Log.e(TAG, "getData: ", e);
                return null;
            }
        }
        return ds;
    }

    /**
     * Non-persistent pictures always get a 5-bit code. Persistent ones get a 1-bit code only when
     * the id is above 237 and the name lacks "(8bit)". For example, id 240 "Star" gives ONEBIT, id
     * 240 "Star (8bit)" gives FIVEBIT, and id 100 gives FIVEBIT.
     */
    public int getHeaderPrefix() {
        Log.e(TAG, "getHeaderPrefix: picture id = " );
        if(!isPersistent()){ //external storage img
            if(isGIF()) return this.FIVEBITGIF;
            else return this.FIVEBIT;
        }else{
            if(this.getID()>237 && !this.getName().contains("(8bit)")){
                if(isGIF()) return this.ONEBITGIF;
                else return this.ONEBIT;
            }else{
                 if(isGIF()) return this.FIVEBITGIF;
                 return this.FIVEBIT;

            }
        }
    }

    //load data to the category gallery
    public boolean loadFromDescriptor( BufferedReader br) throws IOException{
        // Reads four parts from the reader: a name line, an id line, a frame count line, then that
        // many path lines. End of stream before the count returns false; a non-numeric id or
        // count, or a count of zero or less, throws IOException.
        this.pictureName = br.readLine();
        if(this.pictureName==null) return false;
        String pid =br.readLine();
        if(pid==null) return false;
        try{
            this.pictureID = Integer.parseInt(pid);
        }catch (NumberFormatException nfe){
            throw (new IOException("Picture "+ this.pictureName+" id is not number "+pid));
        }

        String linePicSize = br.readLine();
        int picsize =-1;
        if(linePicSize==null) return false;
        try {
            picsize = Integer.parseInt(linePicSize);
        } catch (NumberFormatException nfe) {
            throw (new IOException("Picture "+ this.pictureName+" size  is not number "+linePicSize));
        }
        if(picsize <=0) throw (new IOException("Picture "+ this.pictureName+" size  is  "+linePicSize));

        for(int i=0;i<picsize; i++){
            String path = br.readLine();
            // If the stream ends early, the missing lines are skipped, leaving fewer paths than
            // the count.
            if(path!=null){
                this.picturePath.add(path);
                Log.d(TAG, "loadFromDescriptor: line = "+path);
                }
             }

        // Only sets isGif to true; it never resets a flag that was already set.
        if(this.picturePath.size()>1) this.isGif = true;
        Logger.INSTANCE.w("Load picture: "+ this.pictureName +" "+ this.pictureID+" isGif:"+this.isGif);
        return true;
    }

    /**
     * Lists an asset folder and adds every entry as a frame path in listing order, with no suffix
     * filter. It sets the id from the argument and leaves the name as it was, and an empty or
     * missing folder returns false.
     */
    public boolean loadFromDescriptor(AssetManager assets, String path, int picture_iD)throws IOException{

        String[] picture = assets.list(path);
        if(picture == null || picture.length < 1) return false;
        this.pictureID = picture_iD;

        for(int i = 1; i <= picture.length; i++){
            String pictureName = picture[i-1];
            String pictureFullPath =  path + File.separator + pictureName;
            this.picturePath.add(pictureFullPath);
        }

        if(this.picturePath.size()>1) this.isGif = true;
        return true;
    }



    /**
     * Orders by name only, case-sensitively, so two pictures with the same name but different ids
     * compare as 0, and a sorted set keeps just one of them.
     */
    @Override
    public int compareTo(CategoryPicture carname) {
        return this.pictureName.compareTo(carname.getName());
    }



    @Override
    public String toString() {
        // The category is printed with Category's inherited toString, because Category does not
        // override it.
        return "CategoryPicture{" +
                "category=" + category +
                ", pictureName='" + pictureName + '\'' +
                ", pictureID=" + pictureID +
                ", picturePath=" + picturePath +
                ", isGif=" + isGif +
                ", isSync=" + isSync +
                ", isPers=" + isPers +
                ", favorited=" + favorited +
                ", selected=" + selected +
                ", checked=" + checked +
                ", highlited=" + highlited +
                '}';
    }

}
