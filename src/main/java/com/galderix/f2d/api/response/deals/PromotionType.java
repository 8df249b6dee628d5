/*
 * Holds a promotion type's id plus its English and Dutch labels, filled from JSON by Gson and
 * passable between Android components either as a Parcelable or through Java serialization.
 */
package com.galderix.f2d.api.response.deals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionType implements Serializable,Parcelable {

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<PromotionType> CREATOR = new Creator<PromotionType>() {
        @Override
        public PromotionType createFromParcel(Parcel source) {
            return new PromotionType(source);
        }

        @Override
        public PromotionType[] newArray(int size) {
            return new PromotionType[size];
        }
    };
    private static final long serialVersionUID = -8089755008879946928L;
    /**
     * Expose only takes effect when the Gson instance is built to exclude unannotated fields;
     * otherwise SerializedName alone maps the keys.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("promotion_english")
    private String promotionEnglish;
    @Expose
    @SerializedName("promotion_dutch")
    private String promotionDutch;

    /**
     * Reads id, then the English label, then the Dutch label, the exact order writeToParcel writes
     * them; reordering either side would put values in the wrong fields or fail the casts.
     */
    protected PromotionType(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.promotionEnglish = (String) in.readValue(String.class.getClassLoader());
        this.promotionDutch = (String) in.readValue(String.class.getClassLoader());
    }

    public PromotionType() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPromotionEnglish() {
        return promotionEnglish;
    }

    public void setPromotionEnglish(String promotionEnglish) {
        this.promotionEnglish = promotionEnglish;
    }

    public String getPromotionDutch() {
        return promotionDutch;
    }

    public void setPromotionDutch(String promotionDutch) {
        this.promotionDutch = promotionDutch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag with each value, so null fields survive the round trip and
        // come back as null.
        dest.writeValue(this.id);
        dest.writeValue(this.promotionEnglish);
        dest.writeValue(this.promotionDutch);
    }

}
