package com.eh.shared.appmanager.inapppurchases;

/**
 * One in-app purchase item (an exercise group or fitness level): its store SKU, display price,
 * the number of exercises it unlocks and whether it has been bought.
 */
public class IapItemInfo {

    private String key;
    private String sku;
    private String price;
    private int exercisesNumber;
    private boolean available;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getExercisesNumber() {
        return exercisesNumber;
    }

    public void setExercisesNumber(int exercisesNumber) {
        this.exercisesNumber = exercisesNumber;
    }

    public boolean isPurchased() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
