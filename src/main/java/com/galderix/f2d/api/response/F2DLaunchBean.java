/*
 * Gson model for the login and register answer. The top object holds a token and a User; the User
 * holds an optional Store with its Brand and three preference lists; the Store holds a from and a
 * till string for each of the seven days. Each field is bound to its JSON key by @SerializedName,
 * so a Java field can be renamed freely, but changing a key string stops that value from being
 * read from any JSON that uses the old key. Apart from changing the three lists in place, only
 * setUser, setEmail, setProfileImage and setStore change a parsed object.
 */
package com.galderix.f2d.api.response;

import com.galderix.f2d.api.response.preferences.RetailerBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of login and register: the session token and the signed-in user. The app keeps it as its
 * profile (F2DApplication stores it as Gson JSON), so it must survive a Gson round trip.
 */
public class F2DLaunchBean {

    /**
     * Null when the answer has no token key; setUser leaves it unchanged.
     */
    @SerializedName("token")
    @Expose
    private String token;

    /**
     * Null when the answer has no user key, so code reading getUser() of a parsed bean must allow
     * for that.
     */
    @SerializedName("user")
    @Expose
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * Swaps in a whole new User object in place of the old one; the token stays as parsed, so the
     * bean then pairs the old token with the new user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The signed-in user; also the answer of the profile GET and PATCH. store is null for a
     * consumer. The three preference lists start empty, so a missing key still gives a list the
     * screens can change in place.
     */
    public static class User {

        /**
         * Boxed, so a missing id stays null; unboxing getId() into an int then throws
         * NullPointerException.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("first_name")
        @Expose
        private String firstName;

        @SerializedName("last_name")
        @Expose
        private String lastName;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("profile_image")
        @Expose
        private String profileImage;

        /**
         * Primitive, so a missing is_consumer key reads as false, the same as an explicit false;
         * isConsumer() returns it unchanged.
         */
        @SerializedName("is_consumer")
        @Expose
        private boolean isConsumer;

        /**
         * Primitive as well, so a missing key gives 0. The value is passed on as sent; this class
         * neither checks nor converts its unit.
         */
        @SerializedName("search_radius")
        @Expose
        private int searchRadius;

        /**
         * Holds the F2DLaunchBean.Store below, not the deal Store of ConsumerDealsBean; setStore
         * replaces it as a whole.
         */
        @SerializedName("store")
        @Expose
        private Store store;

        /**
         * These initial lists exist because Gson builds User through its implicit no-arg
         * constructor, which runs field initializers; when a key is present, Gson sets the field
         * to a newly parsed list instead.
         */
        @SerializedName("interested_categories")
        @Expose
        private List<Category> interestedCategories = new ArrayList<>();

        @SerializedName("interested_promotion_type")
        @Expose
        private List<PromotionType> interestedPromotionType = new ArrayList<>();

        @SerializedName("preferred_retailer")
        @Expose
        private List<RetailerBean.Result> preferredRetailer = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }

        public boolean isConsumer() {
            return isConsumer;
        }

        public int getSearchRadius() {
            return searchRadius;
        }

        public Store getStore() {
            return store;
        }

        public void setStore(Store store) {
            this.store = store;
        }

        /**
         * Returns the field itself, not a copy, so adding or removing through it changes this
         * User, and any later Gson write of the bean includes those changes.
         */
        public List<Category> getInterestedCategories() {
            return interestedCategories;
        }

        public List<PromotionType> getInterestedPromotionType() {
            return interestedPromotionType;
        }

        public List<RetailerBean.Result> getPreferredRetailer() {
            return preferredRetailer;
        }
    }

    /**
     * A retailer's own store; also the answer of the store PATCH. The opening hours use the keys
     * of UpdateRetailerRequest.
     */
    public static class Store {

        @SerializedName("id")
        @Expose
        private Integer id;

        /**
         * An F2DLaunchBean.Brand with name and logo only, a different type from the Brand in
         * ConsumerDealsBean even though both read a brand key.
         */
        @SerializedName("brand")
        @Expose
        private Brand brand;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("phone")
        @Expose
        private String phone;

        @SerializedName("address")
        @Expose
        private String address;

        @SerializedName("postcode")
        @Expose
        private String postcode;

        @SerializedName("city")
        @Expose
        private String city;

        /**
         * Each day has a from and a till string, kept exactly as the server sends them; nothing
         * here parses them or checks that from comes before till, and either may be null.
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

        public Integer getId() {
            return id;
        }

        public Brand getBrand() {
            return brand;
        }

        public String getDescription() {
            return description;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getCity() {
            return city;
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
    }

    /**
     * Brand of the signed-in user's own store; unlike the deals Brand, it has no id and no
     * setters, so it cannot be changed after parsing.
     */
    public static class Brand {

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("logo")
        @Expose
        private String logo;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * A promotion type the user is interested in. The id is an int because the settings screens
     * compare it with == against PromotionBean.Result ids.
     */
    public static class PromotionType {

        /**
         * Primitive, so a missing id reads as 0.
         */
        @SerializedName("id")
        @Expose
        private int id;

        /**
         * Both names are stored; choosing the English or the Dutch one is left to the caller.
         */
        @SerializedName("promotion_english")
        @Expose
        private String promotionEnglish;

        @SerializedName("promotion_dutch")
        @Expose
        private String promotionDutch;

        public int getId() {
            return id;
        }

        public String getPromotionEnglish() {
            return promotionEnglish;
        }

        public String getPromotionDutch() {
            return promotionDutch;
        }
    }
}
