/*
 * Lists named pictures, each paired through its id property with a fixed integer picture id.
 */
package com.fenvevo.fenvevo2.category

enum class ForbiddenPictures(val id: Int) {
    JESUS(1126),
    DAVID_STAR(1143),
    GANESHA(1141),
    FUCK_YOU(453),
    GET_OFF_MY_ASS(518),
    HAPPY_HANUKKAH(1761);

    companion object {
        fun getId() {
            getId()
        }
    }

}
