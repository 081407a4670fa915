/*
 * Holds one numbered circuit and its exercises, and moves both through an Android Parcel so a
 * circuit can be passed between components. writeToParcel writes the index and then the exercise
 * list, and the private Parcel constructor reads them back in that same order, rebuilding each
 * exercise through Exercise.CREATOR.
 */
package com.eh.jm.wearable.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class that contains exercises for this circuit
 */
public class Circuit implements Parcelable {

    private final int index;

    private final List<Exercise> exercises = new ArrayList<>();


    public Circuit(int index, List<Exercise> exercises) {
        this.index = index;
        // Copies the given elements into this circuit's own list; a null list makes addAll throw.
        this.exercises.addAll(exercises);
    }

    private Circuit(Parcel in) {
        index = in.readInt();
        // Fills the already created empty field list, and must come after readInt to match the
        // order writeToParcel uses.
        in.readTypedList(exercises, Exercise.CREATOR);
    }

    public int getIndex() {
        return index;
    }

    public List<Exercise> getExercises() {
        // Returns the live list, so a caller that changes it changes this circuit.
        return exercises;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Circuit ").append(index).append(", exercises - ").append(exercises);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeTypedList(exercises);
    }

    /**
     * Required field - CREATOR
     */
    public static final Parcelable.Creator<Circuit> CREATOR = new Parcelable.Creator<Circuit>() {

        public Circuit createFromParcel(final Parcel source) {
            return new Circuit(source);
        }

        public Circuit[] newArray(final int size) {
            return new Circuit[size];
        }
    };
}
