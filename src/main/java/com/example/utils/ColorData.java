/*
 * Holds one shared red theme colour, parsed from hex once at class load.
 */
package com.example.utils;

import android.graphics.Color;

public class ColorData {
    public static int RED_THEME = Color.parseColor("#eb2127");
}
