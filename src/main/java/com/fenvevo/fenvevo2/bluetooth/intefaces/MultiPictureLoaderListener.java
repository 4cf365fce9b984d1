/*
 * Callbacks for loading several pictures: progress percent with a name, per-picture stage
 * completion, overall completion, or an error cause.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

import com.fenvevo.fenvevo2.category.CategoryPicture;

public interface MultiPictureLoaderListener {
    public void progressLoading(int percent, String name);

    public void loadingComplete();

    public void loadingError(String cause);

    public void loadingStageComplete(CategoryPicture picture);
}
