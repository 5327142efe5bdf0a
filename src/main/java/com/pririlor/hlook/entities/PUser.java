package com.pririlor.hlook.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the lists and dialogs show it, sent between components as a Parcelable. A boolean
 * constructor builds pagination placeholders. Tips are kept as one JSON text with the keys tip1
 * to tip9.
 */
public class PUser implements Parcelable {

    private boolean isPagination;
    private String objectId;
    private String username;
    private String imageUrl;
    private String tips;
    private String authenticationMethod;
    private String interestedIn;
    private String hangout1;
    private String hangout2;
    private String hangout3;
    private String hangout4;
    private double distanceBetween;

    public PUser() {
    }

    public PUser(boolean isPagination) {
        this.isPagination = isPagination;
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected PUser(Parcel in) {
        isPagination = in.readByte() != 0;
        objectId = in.readString();
        username = in.readString();
        imageUrl = in.readString();
        tips = in.readString();
        authenticationMethod = in.readString();
        interestedIn = in.readString();
        hangout1 = in.readString();
        hangout2 = in.readString();
        hangout3 = in.readString();
        hangout4 = in.readString();
        distanceBetween = in.readDouble();
    }

    public static final Creator<PUser> CREATOR = new Creator<PUser>() {
        @Override
        public PUser createFromParcel(Parcel in) {
            return new PUser(in);
        }

        @Override
        public PUser[] newArray(int size) {
            return new PUser[size];
        }
    };

    public boolean isPagination() {
        return isPagination;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Writes tip number n into the tips JSON under "tip" + n. Missing or unreadable tips start a
     * new object.
     */
    public void setTip(int n, String text) {
        JSONObject json;
        try {
            json = new JSONObject(tips);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        try {
            json.put("tip" + n, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tips = json.toString();
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
    }

    public String getHangout1() {
        return hangout1;
    }

    public String getHangout2() {
        return hangout2;
    }

    public String getHangout3() {
        return hangout3;
    }

    public String getHangout4() {
        return hangout4;
    }

    public void setHangouts(String hangout1, String hangout2, String hangout3, String hangout4) {
        this.hangout1 = hangout1;
        this.hangout2 = hangout2;
        this.hangout3 = hangout3;
        this.hangout4 = hangout4;
    }

    /**
     * Distance from the current user in meters, as the server computed it.
     */
    public double getDistanceBetween() {
        return distanceBetween;
    }

    public void setDistanceBetween(double distanceBetween) {
        this.distanceBetween = distanceBetween;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with PUser(Parcel).
        dest.writeByte((byte) (isPagination ? 1 : 0));
        dest.writeString(objectId);
        dest.writeString(username);
        dest.writeString(imageUrl);
        dest.writeString(tips);
        dest.writeString(authenticationMethod);
        dest.writeString(interestedIn);
        dest.writeString(hangout1);
        dest.writeString(hangout2);
        dest.writeString(hangout3);
        dest.writeString(hangout4);
        dest.writeDouble(distanceBetween);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
