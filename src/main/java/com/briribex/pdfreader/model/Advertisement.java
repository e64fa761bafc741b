/*
 * LitePal model with one private field per stored column. The getters and setters only copy values
 * and do no checks, so null or empty values are stored as given. Reading and writing rows happens
 * through the LitePalSupport methods such as save, not in this class.
 */
package com.briribex.pdfreader.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row caching the last advertisement received for a slug, shown while offline.
 */
public class Advertisement extends LitePalSupport {

    /**
     * Key that identifies which advertisement the row caches.
     */
    private String slug;
    private String title;
    private String description;
    /**
     * Kept as free text. Its format is whatever was received.
     */
    private String dimension;
    private String image_url;
    private String link_text;
    private String link_url;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink_text() {
        return link_text;
    }

    public void setLink_text(String link_text) {
        this.link_text = link_text;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
