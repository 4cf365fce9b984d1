/*
 * Declares PictureThumbnailPresenter, an empty class with no fields or methods.
 */
package com.fenvevo.fenvevo2.adapter.pictureThumbnail;

public class PictureThumbnailPresenter {
}
