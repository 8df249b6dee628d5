package com.galderix.f2d.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One deal category with English and Dutch names. The id is an int because the screens compare
 * ids with ==. selected is a flag of the screens only; the server never sends it.
 */
public class Category implements Serializable, Parcelable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("category_english")
    private String categoryEnglish;
    @Expose
    @SerializedName("category_dutch")
    private String categoryDutch;

    private boolean selected;

    public Category() {
    }

    /**
     * Reads in the order writeToParcel writes: id, English, Dutch, selected.
     */
    protected Category(Parcel in) {
        this.id = in.readInt();
        this.categoryEnglish = in.readString();
        this.categoryDutch = in.readString();
        this.selected = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getCategoryEnglish() {
        return categoryEnglish;
    }

    public String getCategoryDutch() {
        return categoryDutch;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.categoryEnglish);
        dest.writeString(this.categoryDutch);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
}
