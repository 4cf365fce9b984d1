/*
 * Callback that receives the text to be encoded as a QR code.
 */
package com.fenvevo.fenvevo2.qr;

public interface QrGeneratorInterface {
    void generateQR(String data);
}
