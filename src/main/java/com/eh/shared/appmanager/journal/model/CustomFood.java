/*
 * Plain mutable record linking a custom food to a food history, a user, a sync status and the date
 * it was added. It only stores values through getter and setter pairs. Unlike the sibling journal
 * models it is not Parcelable, so it cannot go through an Android Parcel as is.
 */
package com.eh.shared.appmanager.journal.model;

import java.util.Date;

public class CustomFood
{
    private int mCustomFoodId;
    private int mFoodHistoryId;
    private int sCustomFoodId;

    private int mSyncStatusId;
    private Date DateAdded;
    private int mUserId;
    /**
     * Kept apart from mFoodHistoryId; setting one never updates the other.
     */
    private FoodHistory foodHistory;

    public int getmCustomFoodId()
    {
        return mCustomFoodId;
    }

    public void setmCustomFoodId(int mCustomFoodId)
    {
        this.mCustomFoodId = mCustomFoodId;
    }

    public int getmFoodHistoryId()
    {
        return mFoodHistoryId;
    }

    public void setmFoodHistoryId(int mFoodHistoryId)
    {
        this.mFoodHistoryId = mFoodHistoryId;
    }

    public int getsCustomFoodId()
    {
        return sCustomFoodId;
    }

    public void setsCustomFoodId(int sCustomFoodId)
    {
        this.sCustomFoodId = sCustomFoodId;
    }

    public int getmSyncStatusId()
    {
        return mSyncStatusId;
    }

    public void setmSyncStatusId(int mSyncStatusId)
    {
        this.mSyncStatusId = mSyncStatusId;
    }

    public Date getDateAdded()
    {
        return DateAdded;
    }

    public void setDateAdded(Date dateAdded)
    {
        // Keeps the caller's Date reference rather than a copy, so changing that Date later
        // changes this field.
        DateAdded = dateAdded;
    }

    public int getmUserId()
    {
        return mUserId;
    }

    public void setmUserId(int mUserId)
    {
        this.mUserId = mUserId;
    }

    public FoodHistory getFoodHistory()
    {
        return foodHistory;
    }

    public void setFoodHistory(FoodHistory foodHistory)
    {
        this.foodHistory = foodHistory;
    }
}
