package com.eh.jm.wearable.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class that contains exercise, its description and images
 */
public class Exercise implements Parcelable {

    private final int mId;
    private final int sId;
    /* Exercise name to display*/
    private final String name;
    /* Step by step instruction */
    private final String steps;
    /* Images count that describe the exercise */
    private final int imagesCount;
    /* Names of the images in assets*/
    private final ArrayList<String> imageNames = new ArrayList<>();

    /**
     * sId comes before mId here and in the parcel. Both are int, so swapped arguments still
     * compile.
     */
    public Exercise(int sId, int mId, String name, String steps, int imagesCount, ArrayList<String> imageNames) {
        this.sId = sId;
        this.mId = mId;
        this.name = name;
        this.steps = steps;
        // imagesCount is stored as given and is never checked against imageNames.size().
        this.imagesCount = imagesCount;
        // The phone leaves the image names out when no step has a picture.
        if (imageNames != null) {
            this.imageNames.addAll(imageNames);
        }
    }

    /**
     * Reading order must match writeToParcel exactly: sId, mId, name, steps, imagesCount,
     * imageNames.
     */
    private Exercise(Parcel in) {
        sId = in.readInt();
        mId = in.readInt();
        name = in.readString();
        steps = in.readString();
        imagesCount = in.readInt();
        in.readStringList(imageNames);
    }

    public String getSteps() {
        return steps;
    }

    public String getName() {
        return name;
    }

    public int getImagesCount() {
        return imagesCount;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<String> getImageNames() {
        return imageNames;
    }

    @Override
    public String toString() {
        return String.format("%s(sId=%d, mId=%d), steps - %s, imagesCount - %d", name, sId, mId, steps,
                imagesCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sId);
        dest.writeInt(mId);
        dest.writeString(name);
        dest.writeString(steps);
        dest.writeInt(imagesCount);
        dest.writeStringList(imageNames);
    }

    /**
     * Required field - CREATOR
     */
    public static final Parcelable.Creator<Exercise> CREATOR = new Parcelable.Creator<Exercise>() {

        public Exercise createFromParcel(final Parcel source) {
            return new Exercise(source);
        }

        public Exercise[] newArray(final int size) {
            return new Exercise[size];
        }
    };
}
