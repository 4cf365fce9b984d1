/*
 * Eight coarse colors, which ColorHelper maps to codes 0 to 7 in this order.
 */
package com.fenvevo.fenvevo2.utils;

public enum ColorRGB1 {
    ColorRGB1Black,
    ColorRGB1White,
    ColorRGB1Red,
    ColorRGB1Green,
    ColorRGB1Blue,
    ColorRGB1Yellow,
    ColorRGB1Pink,
    ColorRGB1Sky
}
