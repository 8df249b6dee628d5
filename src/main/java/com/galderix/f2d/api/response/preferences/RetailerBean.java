/*
 * Maps the JSON list of stores: Gson fills results with one Result per store, each with a nested
 * Brand and the store's address, position, pictures and weekly hours, all through the
 * @SerializedName keys. Getters return the parsed values unchanged. Two fields of Result, added
 * and selected, have no JSON key and are only read and written through their getter and setter
 * pairs, so the screens can mark stores on the same objects they show.
 */
package com.galderix.f2d.api.response.preferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * All stores, in a "results" list. The same store shape is the element of the user's preferred
 * retailers in F2DLaunchBean.User.
 */
public class RetailerBean {

    @SerializedName("results")
    @Expose
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * One store with its brand. Serializable because RetailerListBean holds these. added and
     * selected are flags of the settings screens only; the server never sends them.
     */
    public static class Result implements Serializable {

        /**
         * Boxed Integer: a store without an id key yields null, so comparing ids needs equals or a
         * null check, not ==.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("brand")
        @Expose
        private Brand brand;

        @SerializedName("address")
        @Expose
        private String address;

        @SerializedName("city")
        @Expose
        private String city;

        @SerializedName("postcode")
        @Expose
        private String postcode;

        @SerializedName("phone")
        @Expose
        private String phone;

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * location is kept as the raw string sent; the numeric coordinates come separately in lat
         * and lon.
         */
        @SerializedName("location")
        @Expose
        private String location;

        /**
         * lat and lon are boxed Double, so a store with no position gives null and must be checked
         * before any arithmetic.
         */
        @SerializedName("lat")
        @Expose
        private Double lat;

        /**
         * The key here is lon, while the place-details answer in GeoPoint uses lng; each class
         * reads only its own key.
         */
        @SerializedName("lon")
        @Expose
        private Double lon;

        /**
         * Five fixed picture slots rather than a list; any of them is null when its key is missing
         * or null.
         */
        @SerializedName("image1")
        @Expose
        private String image1;

        @SerializedName("image2")
        @Expose
        private String image2;

        @SerializedName("image3")
        @Expose
        private String image3;

        @SerializedName("image4")
        @Expose
        private String image4;

        @SerializedName("image5")
        @Expose
        private String image5;

        /**
         * Opening hours come as one from/till pair of strings per weekday, kept exactly as sent
         * with no parsing or validation; a missing key leaves that string null.
         */
        @SerializedName("monday_from")
        @Expose
        private String mondayFrom;

        @SerializedName("monday_till")
        @Expose
        private String mondayTill;

        @SerializedName("tuesday_from")
        @Expose
        private String tuesdayFrom;

        @SerializedName("tuesday_till")
        @Expose
        private String tuesdayTill;

        @SerializedName("wednesday_from")
        @Expose
        private String wednesdayFrom;

        @SerializedName("wednesday_till")
        @Expose
        private String wednesdayTill;

        @SerializedName("thursday_from")
        @Expose
        private String thursdayFrom;

        @SerializedName("thursday_till")
        @Expose
        private String thursdayTill;

        @SerializedName("friday_from")
        @Expose
        private String fridayFrom;

        @SerializedName("friday_till")
        @Expose
        private String fridayTill;

        @SerializedName("saturday_from")
        @Expose
        private String saturdayFrom;

        @SerializedName("saturday_till")
        @Expose
        private String saturdayTill;

        @SerializedName("sunday_from")
        @Expose
        private String sundayFrom;

        @SerializedName("sunday_till")
        @Expose
        private String sundayTill;

        /**
         * Plain booleans start false for every parsed store; since Result is Serializable and
         * these are not transient, their current values travel with a serialized copy.
         */
        private boolean added;

        private boolean selected;

        public Integer getId() {
            return id;
        }

        /**
         * getBrand returns null when the brand key is absent, so getBrand().getName() needs a
         * check first.
         */
        public Brand getBrand() {
            return brand;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getPhone() {
            return phone;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLon() {
            return lon;
        }

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getImage3() {
            return image3;
        }

        public String getImage4() {
            return image4;
        }

        public String getImage5() {
            return image5;
        }

        public String getMondayFrom() {
            return mondayFrom;
        }

        public String getMondayTill() {
            return mondayTill;
        }

        public String getTuesdayFrom() {
            return tuesdayFrom;
        }

        public String getTuesdayTill() {
            return tuesdayTill;
        }

        public String getWednesdayFrom() {
            return wednesdayFrom;
        }

        public String getWednesdayTill() {
            return wednesdayTill;
        }

        public String getThursdayFrom() {
            return thursdayFrom;
        }

        public String getThursdayTill() {
            return thursdayTill;
        }

        public String getFridayFrom() {
            return fridayFrom;
        }

        public String getFridayTill() {
            return fridayTill;
        }

        public String getSaturdayFrom() {
            return saturdayFrom;
        }

        public String getSaturdayTill() {
            return saturdayTill;
        }

        public String getSundayFrom() {
            return sundayFrom;
        }

        public String getSundayTill() {
            return sundayTill;
        }

        public boolean isAdded() {
            return added;
        }

        /**
         * setAdded and setSelected change only this object; nothing here sends them to the server.
         */
        public void setAdded(boolean added) {
            this.added = added;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Serializable because Result is and holds a Brand; a non-serializable field there would make
     * writing a Result fail.
     */
    public static class Brand implements Serializable {

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("logo")
        @Expose
        private String logo;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
