/*
 * Holds one wallpaper record as plain strings: an id, a category id and name, a full image and two
 * thumbnail references, counts for views, rates and downloads, an average rating, tags and a type.
 * Every value, numbers included, is stored as given, with no parsing or checks. The constructor
 * fills the twelve core fields. Getters read values back, and setters replace only the mutable
 * ones. Nothing needs calling in any particular order after construction.
 */
package com.miteto.items;

public class ItemWallpaperOld {
    /**
     * These twelve fields have no defaults and hold exactly what the constructor received, so any
     * of them is null if the caller passed null.
     */
    private String id, CId, CName, image, imageThumb, imageThumb2, totalViews, totalRate, averageRate, totalDownloads, tags, type;
    /**
     * Resolution, size, user rating and featured are not constructor arguments. They start as "",
     * "", "0" and "0" so their getters never return null, even when the setters are never called.
     */
    private String resolution="";
    private String size="";
    private String userRating="0";
    private String featured="0";

    /**
     * All twelve parameters are Strings, so swapping two arguments still compiles and silently
     * stores values in the wrong fields; callers must keep this exact order.
     */
    public ItemWallpaperOld(String id, String CId, String CName, String image, String imageThumb, String imageThumb2, String totalViews,
                            String totalRate, String averageRate, String totalDownloads, String tags, String type) {
        this.id = id;
        this.CId = CId;
        this.CName = CName;
        this.image = image;
        this.imageThumb = imageThumb;
        this.imageThumb2 = imageThumb2;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.totalDownloads = totalDownloads;
        this.tags = tags;
        this.type = type;
    }

    /**
     * Returns the rating text exactly as stored, so callers that need a number must parse it
     * themselves and handle text that is not numeric.
     */
    public String getAverageRate() {
        return averageRate;
    }

    public String getCId() {
        return CId;
    }

    public String getCName() {
        return CName;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getImageThumb2() {
        return imageThumb2;
    }

    /**
     * Returns "" until setResolution is called, never null unless a caller explicitly sets null.
     */
    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }

    public String getTags() {
        return tags;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns "0" until setUserRating is called. It is kept apart from averageRate and totalRate,
     * which start from constructor arguments.
     */
    public String getUserRating() {
        return userRating;
    }

    public String getFeatured() {
        return featured;
    }

    /**
     * Only the rating, count, resolution, size, user-rating and featured fields have setters. The
     * id, category, image and tags fields are fixed once constructed.
     */
    public void setAverageRate(String averageRate) {
        this.averageRate = averageRate;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    /**
     * Replaces the "0" default. There is no check, so null or non-numeric text is stored as is.
     */
    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }
}
