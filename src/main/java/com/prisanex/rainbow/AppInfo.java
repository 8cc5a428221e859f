package com.prisanex.rainbow;

/**
 * One app of the remote apps list. Only the package id, picture link and name are kept; the
 * description is accepted but dropped.
 */
public class AppInfo {
    private String id;
    private String pictureLink;
    private String name;

    /**
     * Arguments are not checked; any may be null, and the getters then return null.
     */
    public AppInfo(String id, String pictureLink, String description, String name) {
        this.id = id;
        this.pictureLink = pictureLink;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public String getName() {
        return name;
    }
}
