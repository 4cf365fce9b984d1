/*
 * Callback that delivers a picture id read from a device notification.
 */
package com.fenvevo.fenvevo2.bluetooth.intefaces;

public interface ReadPictureIdNotificationListener {
    void readIdPicture(int id);
}
