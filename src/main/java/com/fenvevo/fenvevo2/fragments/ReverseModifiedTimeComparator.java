/*
 * Orders pictures newest first by the last-modified time of the same-named file in the app's files
 * directory, matching on each path's last segment. A missing file counts as time 0 and goes last.
 * A directory that cannot be listed makes all pairs equal. The directory is listed again on each
 * comparison.
 */
package com.fenvevo.fenvevo2.fragments;

import com.fenvevo.fenvevo2.category.CategoryPicture;

import java.io.File;
import java.util.Comparator;

class ReverseModifiedTimeComparator implements Comparator<CategoryPicture> {
    final DrawingsFragment fragment;

    ReverseModifiedTimeComparator(DrawingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(CategoryPicture picture, CategoryPicture t1) {
        String f1Name = new File(picture.getPath()).getName();
        String f2Name = new File(t1.getPath()).getName();

        // Like the ascending comparator, it needs DrawingsFragment.activity set and returns 0 when
        // the listing is null.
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
        // The signs are reversed, so times 900 and 500 return -1 and the newer picture comes
        // first.
        if(first>second) {
            return -1;
        }
        if(first<second) {
            return 1;
        }
        return 0;
    }
}
