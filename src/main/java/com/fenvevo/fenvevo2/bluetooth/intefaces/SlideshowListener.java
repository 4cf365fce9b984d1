package com.fenvevo.fenvevo2.bluetooth.intefaces;

/**
 * Single callback fired when a slideshow connection type is known.
 */
public interface SlideshowListener {
    /**
     * the type of slideshow connection established
     *
     * @param type type of slideshow connection established
     */
    void typeSlideshow(int type);
}
