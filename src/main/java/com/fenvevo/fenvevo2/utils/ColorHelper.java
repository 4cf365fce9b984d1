/*
 * Reduces an Android ARGB color int to one of eight coarse colors and returns its code, 0 to 7.
 * Alpha is ignored. Each channel counts as on or off against a threshold, and the on/off pattern
 * picks black, white, a primary or a mix.
 */
package com.fenvevo.fenvevo2.utils;

import android.graphics.Color;

public class ColorHelper {

    public static int getColorUIToColorRGB1(int color) {
        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);
        ColorRGB1 result = ColorRGB1.ColorRGB1White;

        // Color.red, green and blue return 0..255, so the 0..1 branch below is reached only when
        // every channel is 0 or 1. For example, (1, 0, 0) counts as red there.
        if(red == 0 && green == 0 && blue == 0) {
            result = ColorRGB1.ColorRGB1Black;
        }
        else if(red > 1.0f || green > 1.0f || blue > 1.0f) {
            // Components on the 0..255 scale
            if (red > 124 && green > 124 && blue > 124) {
                result = ColorRGB1.ColorRGB1White;
            } else if (red <= 124 && green <= 124 && blue <= 124) {
                result = ColorRGB1.ColorRGB1Black;
            } else if (red > 124) {
                // For example, (200, 200, 50) has red and green above 124, so it is yellow, code
                // 5. (200, 50, 200) is pink, code 6.
                result = green > 124 ? ColorRGB1.ColorRGB1Yellow : (blue > 124 ? ColorRGB1.ColorRGB1Pink : ColorRGB1.ColorRGB1Red);
            } else if (green > 124) {
                result = blue > 124 ? ColorRGB1.ColorRGB1Sky : ColorRGB1.ColorRGB1Green;
            } else if (blue > 124) {
                result = ColorRGB1.ColorRGB1Blue;
            }
        } else {
            // Components on the 0..1 scale
            if (red > 0.5f && green > 0.5f && blue > 0.5f) {
                result = ColorRGB1.ColorRGB1White;
            } else if (red < 0.5f && green < 0.5f && blue < 0.5f) {
                result = ColorRGB1.ColorRGB1Black;
            } else if (red > 0.5f) {
                result = green > 0.5f ? ColorRGB1.ColorRGB1Yellow : (blue > 0.5f ? ColorRGB1.ColorRGB1Pink : ColorRGB1.ColorRGB1Red);
            } else if (green > 0.5f) {
                result = blue > 0.5f ? ColorRGB1.ColorRGB1Sky : ColorRGB1.ColorRGB1Green;
            } else if (blue > 0.5f) {
                result = ColorRGB1.ColorRGB1Blue;
            }
        }

        // The codes follow ColorRGB1 declaration order, from Black 0 to Sky 7.
        switch (result) {
            case ColorRGB1Black:
                return 0;
            case ColorRGB1White:
                return 1;
            case ColorRGB1Red:
                return 2;
            case ColorRGB1Green:
                return 3;
            case ColorRGB1Blue:
                return 4;
            case ColorRGB1Yellow:
                return 5;
            case ColorRGB1Pink:
                return 6;
            case ColorRGB1Sky:
                return 7;
            default:
                return 5;
        }
    }
}
