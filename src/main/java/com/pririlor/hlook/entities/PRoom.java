/*
 * A room entry holds an id, two users, a creation date, remaining hours and minutes, and a time
 * value, or it serves as a pagination placeholder. It travels between components as a Parcelable:
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * createdAt is not written, so a room rebuilt from a parcel has a null createdAt.
 */
package com.pririlor.hlook.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PRoom implements Parcelable{

    private boolean isPagination;
    private String objectId;
    private PUser user1;
    private PUser user2;
    private Date createdAt;
    private int remainingHours;
    private int remainingMinutes;
    private double time;

    public PRoom() {
    }

    /**
     * With true this makes a loading placeholder with no id or users.
     */
    public PRoom (boolean isPagination) {
        this.isPagination = isPagination;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * misread every later field.
     */
    protected PRoom(Parcel in) {
        // The flag travels as a byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true.
        isPagination = in.readByte() != 0;
        objectId = in.readString();
        // PUser's class loader is passed so the nested parcelable can be unmarshalled; a null user
        // written by writeParcelable comes back null.
        user1 = in.readParcelable(PUser.class.getClassLoader());
        user2 = in.readParcelable(PUser.class.getClassLoader());
        time = in.readDouble();
        remainingHours = in.readInt();
        remainingMinutes = in.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild PRoom objects and arrays from a Parcel.
     */
    public static final Creator<PRoom> CREATOR = new Creator<PRoom>() {
        @Override
        public PRoom createFromParcel(Parcel in) {
            return new PRoom(in);
        }

        @Override
        public PRoom[] newArray(int size) {
            return new PRoom[size];
        }
    };

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isPagination() {
        return isPagination;
    }

    public void setPagination(boolean pagination) {
        isPagination = pagination;
    }

    public PUser getUser1() {
        return user1;
    }

    public void setUser1(PUser user1) {
        this.user1 = user1;
    }

    public PUser getUser2() {
        return user2;
    }

    public void setUser2(PUser user2) {
        this.user2 = user2;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getRemainingHours() {
        return remainingHours;
    }

    public void setRemainingHours(int remainingHours) {
        this.remainingHours = remainingHours;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    public void setRemainingMinutes(int remainingMinutes) {
        this.remainingMinutes = remainingMinutes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: flag, id, user1, user2, time, hours,
        // minutes.
        dest.writeByte((byte) (isPagination ? 1 : 0));
        dest.writeString(objectId);
        dest.writeParcelable(user1, flags);
        dest.writeParcelable(user2, flags);
        dest.writeDouble(time);
        dest.writeInt(remainingHours);
        dest.writeInt(remainingMinutes);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }


}
