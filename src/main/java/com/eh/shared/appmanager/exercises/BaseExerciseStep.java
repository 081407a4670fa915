/*
 * Data holder for one exercise step, with its number, description, media type, path and caption,
 * plus an sExerciseId int. Each setter returns this, so a step can be filled in one chained
 * expression.
 */
package com.eh.shared.appmanager.exercises;

public class BaseExerciseStep {

    private int id;
    /**
     * Stored as given; nothing here checks it for uniqueness, order or range.
     */
    private int stepNumber;
    private String stepMediaType;
    private String stepDescription;
    private String stepMediaPath;
    private String stepMediaCaption;
    private int sExerciseId;

    public int getId() {
        return id;
    }

    public BaseExerciseStep setId(int id) {
        this.id = id;
        return this;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public BaseExerciseStep setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
        return this;
    }

    public String getStepMediaPath() {
        return stepMediaPath;
    }

    public BaseExerciseStep setStepMediaPath(String stepMediaPath) {
        this.stepMediaPath = stepMediaPath;
        return this;
    }

    public String getStepDescription() {
        return stepDescription;
    }

    public BaseExerciseStep setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
        return this;
    }

    public String getStepMediaType() {
        return stepMediaType;
    }

    public BaseExerciseStep setStepMediaType(String stepMediaType) {
        this.stepMediaType = stepMediaType;
        return this;
    }

    public String getStepMediaCaption() {
        return stepMediaCaption;
    }

    public BaseExerciseStep setStepMediaCaption(String stepMediaCaption) {
        this.stepMediaCaption = stepMediaCaption;
        return this;
    }

    /**
     * The accessor names keep the lowercase s prefix of the field, so callers use getsExerciseId
     * and setsExerciseId.
     */
    public int getsExerciseId() {
        return sExerciseId;
    }

    public BaseExerciseStep setsExerciseId(int sExerciseId) {
        this.sExerciseId = sExerciseId;
        return this;
    }

}
