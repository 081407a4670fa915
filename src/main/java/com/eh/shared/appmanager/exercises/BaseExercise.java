/*
 * Data holder for an exercise, with ids, name, description, content type, image and thumbnail
 * references and a free flag. Most setters return this, so values can be set in one chained
 * expression.
 */
package com.eh.shared.appmanager.exercises;

public class BaseExercise {
    /**
     * Starts at 0, so an exercise whose id was never set prints as "Id: 0".
     */
    private int id = 0;
    private String description;
    private String name;
    private String contentType;
    /**
     * Kept apart from id; the two setters do not affect each other.
     */
    private int externalId;
    private String image;
    private String thumbnail;
    private boolean isFree;

    public int getId() {
        return id;
    }

    public BaseExercise setId(int id) {
        this.id = id;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseExercise setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseExercise setName(String name) {
        this.name = name;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public BaseExercise setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public int getExternalId() {
        return externalId;
    }

    public BaseExercise setExternalId(int ExternalId) {
        this.externalId = ExternalId;
        return this;
    }

    public BaseExercise setImage(String image) {
        this.image = image;
        return this;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public BaseExercise setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    @Override
    public String toString() {
        // Prints a missing name as "null", e.g. "Id: 5 Name: Squat" or "Id: 0 Name: null".
        return String.format("Id: %s Name: %s", this.id, this.name == null ? "null" : this.name);
    }

    public boolean getIsFree() {
        return isFree;
    }

    /**
     * Unlike the other setters this returns void, so it must be called separately at the end of a
     * chain.
     */
    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

}
