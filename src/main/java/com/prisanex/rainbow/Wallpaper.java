package com.prisanex.rainbow;

public class Wallpaper {
    public String previewUrl;
    public String videoUrl;

    /**
     * Only the two URLs are kept; objectId, id and category are accepted but dropped.
     */
    public Wallpaper(String objectId, int id, String category, String previewUrl, String videoUrl) {

        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
