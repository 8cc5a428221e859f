/*
 * Fetches every Parse object of class Android4k4uWallpapers whose is_visible field is true and
 * maps each one to a Wallpaper carrying its object id, numeric id, category and both URLs.
 */
package com.prisanex.rainbow;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WallpaperLoader {

    public static ArrayList<Wallpaper> loadWallpapers() {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Android4k4uWallpapers");
        query.whereEqualTo("is_visible", true);

        ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();

        try {
            // find blocks until the server answers, so this should not run on the main thread; on
            // a ParseException the error is printed and the empty list is returned.
            List<ParseObject> objects = query.find();

            for (ParseObject object : objects) {

                int id = object.getInt("wallpaper_id");
                String category = object.getString("category");
                String previewUrl = object.getString("preview_url");
                String videoUrl = object.getString("video_url");
                String parseId = object.getObjectId();

                Wallpaper wallpaper = new Wallpaper(parseId, id, category, previewUrl, videoUrl);
                wallpapers.add(wallpaper);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return wallpapers;
    }
}
