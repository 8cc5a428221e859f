package com.prisanex.rainbow;

public class Wallpaper {
    public String previewUrl;
    public String videoUrl;

    /**
     * Only the two URLs are kept; name, num and desc are accepted but dropped.
     */
    public Wallpaper(String name, int num, String desc, String previewUrl, String videoUrl) {

        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
