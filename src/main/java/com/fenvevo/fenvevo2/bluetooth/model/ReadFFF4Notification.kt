package com.fenvevo.fenvevo2.bluetooth.model

/**
 * The last picture id notification (FFF5) and whether it is still unread. During synchronisation
 * picBytes first holds the request byte that is written to ask for the next id.
 */
class ReadFFF4Notification(var isRead: Boolean, var picBytes: ByteArray)
