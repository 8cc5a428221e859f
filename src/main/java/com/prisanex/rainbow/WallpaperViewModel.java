/*
 * Each getShuffledWallpapers call replaces the stored list with a fresh WallpaperLoader result,
 * shuffles it in place and returns it.
 */
package com.prisanex.rainbow;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

public class WallpaperViewModel extends ViewModel {
    private ArrayList<Wallpaper> wallpapers;

    public ArrayList<Wallpaper> getShuffledWallpapers() {
        wallpapers = WallpaperLoader.loadWallpapers();
        Collections.shuffle(wallpapers);
        return wallpapers;
    }
}
