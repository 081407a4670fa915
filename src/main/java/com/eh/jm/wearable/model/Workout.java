/*
 * Carries a workout from the phone through a Parcel: a notification flag, the plan day and a list
 * of Circuit objects. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order, or every later value is read from the wrong position. Android rebuilds the
 * object through CREATOR.
 */
package com.eh.jm.wearable.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the workout sent from the phone: its circuits, the plan day and whether it
 * comes as a notification.
 */
public class Workout implements Parcelable {

    private boolean notification;
    private int workoutDay;
    /**
     * The list is final, and getCircuits hands out this same list, so whatever callers add to it
     * changes the workout. The Parcel constructor fills it in place.
     */
    private final List<Circuit> circuits = new ArrayList<>();

    public Workout() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    private Workout(Parcel in) {
        // Parcel has no boolean writer, so the flag travels as an int: 1 for true, 0 for false.
        // Any non-zero value reads back as true.
        notification = in.readInt() != 0;
        workoutDay = in.readInt();
        // readTypedList appends to the existing list and rebuilds each element through
        // Circuit.CREATOR, so Circuit must be Parcelable.
        in.readTypedList(circuits, Circuit.CREATOR);
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public int getWorkoutDay() {
        return workoutDay;
    }

    public void setWorkoutDay(int workoutDay) {
        this.workoutDay = workoutDay;
    }

    public void addCircuit(Circuit circuit) {
        circuits.add(circuit);
    }

    public List<Circuit> getCircuits() {
        return circuits;
    }

    @Override
    public String toString() {
        return "Workout day " + workoutDay + ", notification - " + notification + ", circuits - "
                + circuits;
    }

    @Override
    public int describeContents() {
        // 0 says the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notification ? 1 : 0);
        dest.writeInt(workoutDay);
        dest.writeTypedList(circuits);
    }

    /**
     * Android looks for this public static CREATOR field to rebuild a Parcelable; newArray makes
     * typed arrays for parcels that hold several workouts.
     */
    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {

        public Workout createFromParcel(final Parcel source) {
            return new Workout(source);
        }

        public Workout[] newArray(final int size) {
            return new Workout[size];
        }
    };
}
