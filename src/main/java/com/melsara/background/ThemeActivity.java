package com.melsara.background;

import com.melsara.wallpaper.ISActivity;

/** The list of bundled wallpapers: the gallery that ISActivity shows. */
public class ThemeActivity extends ISActivity {
}
