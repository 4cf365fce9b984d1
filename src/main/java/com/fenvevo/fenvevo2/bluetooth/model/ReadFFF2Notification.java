/*
 * Mutable holder that pairs a read flag, the raw notification bytes and a decoded StatusDevice;
 * the constructor sets all three and each has its own setter and getter. The byte array is stored
 * and returned as the same reference, so any caller that changes it changes what every other
 * holder of this object sees.
 */
package com.fenvevo.fenvevo2.bluetooth.model;

/**
 * Class model for read message status from devise
 */
public class ReadFFF2Notification {
    private boolean read;
    private byte[] bytes;
    private StatusDevice status;

    public ReadFFF2Notification(boolean read, byte[] bytes, StatusDevice status) {
        this.read = read;
        this.bytes = bytes;
        this.status = status;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setStatus(StatusDevice status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public StatusDevice getStatus() {
        return status;
    }
}
