/*
 * Orders pictures by the last-modified time of the file in the app's files directory whose name
 * matches each picture path's last segment, oldest first. A picture with no matching file counts
 * as time 0 and sorts before the rest. If the directory cannot be listed, every pair is equal. The
 * directory is listed again on each comparison.
 */
package com.fenvevo.fenvevo2.fragments;

import com.fenvevo.fenvevo2.category.CategoryPicture;

import java.io.File;
import java.util.Comparator;

class ModifiedTimeComparator implements Comparator<CategoryPicture> {

    final DrawingsFragment fragment;

    ModifiedTimeComparator(DrawingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(CategoryPicture picture, CategoryPicture t1) {
        String f1Name = new File(picture.getPath()).getName();
        String f2Name = new File(t1.getPath()).getName();

        // Needs DrawingsFragment.activity to be set. A null listing (an unreadable directory)
        // makes every pair compare as equal, so the sort keeps the current order.
        File[] files = DrawingsFragment.activity.getFilesDir().listFiles();
        if(files==null) {
            return 0;
        }
        File file1 = null;
        File file2 = null;
        for(int i=0; i<files.length; i++) {
            if(files[i].getName().compareTo(f1Name)==0) {
                    file1 = files[i];
            }
            if(files[i].getName().compareTo(f2Name)==0) {
                file2 = files[i];
            }
        }
        long first = 0;
        long second = 0;
        if(file1!=null) {
            first = file1.lastModified();
        }
        if(file2!=null) {
            second = file2.lastModified();
        }
        // Example: times 500 and 900 return -1, so the older picture comes first.
        if(first>second) {
            return 1;
        }
        if(first<second) {
            return -1;
        }
        return 0;
    }
}
