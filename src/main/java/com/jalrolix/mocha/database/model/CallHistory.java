package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * One row of the call log (table call_history): the calls with one number, grouped, with the
 * latest call's direction, state, type and time, and how many calls the group holds.
 */
public class CallHistory implements Serializable {
    private long id;
    private String phoneNumber;
    private String ownerNumber;
    private int callDirection;
    private int callState;
    private int callType;
    private long callTime;
    private int duration;
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The other party's number. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The number of this account when the call was made. */
    public String getOwnerNumber() {
        return ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber) {
        this.ownerNumber = ownerNumber;
    }

    public int getCallDirection() {
        return callDirection;
    }

    public void setCallDirection(int callDirection) {
        this.callDirection = callDirection;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    /** Free call in the app, call out to a phone line, or video call. */
    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "id " + id + ", number " + phoneNumber + ", direction " + callDirection + ", state "
                + callState + ", type " + callType + ", time " + callTime + ", duration " + duration
                + ", count " + count;
    }
}
