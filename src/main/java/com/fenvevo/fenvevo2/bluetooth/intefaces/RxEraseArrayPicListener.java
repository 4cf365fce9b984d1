/*
 * Callbacks for erasing a set of pictures: per item, dialog stop and error.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

import com.fenvevo.fenvevo2.category.CategoryPicture;

public interface RxEraseArrayPicListener {
    void deleteItemComplete(CategoryPicture categoryPicture);

    void stopEraseProgressDialog();

    void errorErase();
}
