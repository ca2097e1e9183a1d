/*
 * Holds one trip's id, status text and list of TaskList entries, and persists itself through the
 * RushORM RushCore singleton. Being Serializable lets the whole object, list included, be passed
 * between components. The save, delete and id methods all delegate to RushCore, while the
 * accessors read and write the fields directly.
 */
package com.valrimex.flash.models;

import co.uk.rushorm.core.Rush;
import co.uk.rushorm.core.RushCallback;
import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.annotations.RushList;

import java.io.Serializable;
import java.util.List;

public class Tasks implements Rush, Serializable {
    /**
     * Without the full constructor, tripId stays 0 and both tripStatus and taskList stay null, and
     * toString prints these nulls as the text null.
     */
    private int tripId = 0;
    private String tripStatus = null;
    /**
     * RushList gives RushORM the element class, so the TaskList entries in this list can be stored
     * and read back.
     */
    @RushList(classType = TaskList.class)
    private List<TaskList> taskList;

    public Tasks() {
    }

    public Tasks(int tripId, String tripStatus, List taskList) {
        this.tripId = tripId;
        this.tripStatus = tripStatus;
        this.taskList = taskList;
    }

    @Override
    public void save() {
        RushCore.getInstance().saveOnlyWithoutConflict(this);
    }

    public void save(RushCallback callback) {
        RushCore.getInstance().save(this, callback);
    }

    public void delete() {
        RushCore.getInstance().delete(this);
    }

    public void delete(RushCallback callback) {
        RushCore.getInstance().delete(this, callback);
    }

    @Override
    public String getId() {
        return RushCore.getInstance().getId(this);
    }

    public final int getTripId() {
        return tripId;
    }

    public final void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public final String getTripStatus() {
        return tripStatus;
    }

    public final void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object directly.
     */
    public final List<TaskList> getTaskList() {
        return taskList;
    }

    public final void setTaskList(List<TaskList> taskList) {
        this.taskList = taskList;
    }

    @Override
    public String toString() {
        return  "Tasks{" +
                "tripId=" + tripId +
                ", tripStatus='" + tripStatus + '\'' +
                ", taskList=" + taskList +
                "}";
    }
}
