/*
 * Gson model for a page of deals and the objects inside it: each Result pairs a Deal with a Store,
 * a Deal names its owner User, and that User carries a Store, which in turn carries a Brand. Deal,
 * User, Store and Brand also implement Parcelable by hand. Each writeToParcel emits its fields in
 * one fixed order, nesting the next object with writeParcelable, and the matching Parcel
 * constructor reads them back in that same order. Store and Brand are inner classes, so their
 * CREATORs build a spare ConsumerDealsBean only to have an outer instance. Store also gathers its
 * five image fields into a list in getImages.
 */
package com.galderix.f2d.api.response.deals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of deals near a point: count of all matches, the URL of the next page (null on the last
 * page) and this page's results. Serializable because Store and Brand are inner classes, which
 * carry a reference to it.
 */
public class ConsumerDealsBean implements Serializable {

    /**
     * Can exceed results.size() because results holds only this page; a missing key gives 0.
     */
    @SerializedName("count")
    @Expose
    private int count;

    @SerializedName("next")
    @Expose
    private String next;

    /**
     * No initializer, so a missing results key leaves it null rather than an empty list; check
     * before iterating.
     */
    @SerializedName("results")
    @Expose
    private List<Result> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public List<Result> getResults() {
        return results;
    }

    /**
     * One deal with the store it is offered at.
     */
    public static class Result implements Serializable {

        /**
         * Primitive, read from the entry's own id key and kept apart from the nested deal's id; 0
         * when absent.
         */
        @SerializedName("id")
        @Expose
        private int id;

        /**
         * The deal itself; null if the entry has no deal key.
         */
        @SerializedName("deal")
        @Expose
        private Deal deal;

        /**
         * The inner Store type, the same one a deal's User carries.
         */
        @SerializedName("store")
        @Expose
        private Store store;

        public int getId() {
            return id;
        }

        public Deal getDeal() {
            return deal;
        }

        public Store getStore() {
            return store;
        }
    }

    /**
     * A deal; also the answer of the deal GET calls. Goes into Bundles both as Parcelable and as
     * Serializable. distance is the store's distance from the search point; redable_category_list
     * is the deal's category names joined for display.
     */
    public static class Deal implements Serializable, Parcelable {

        /**
         * Android looks up this public static field by the name CREATOR when unparceling a Deal;
         * newArray only sizes an empty array.
         */
        public static final Creator<Deal> CREATOR = new Creator<Deal>() {
            @Override
            public Deal createFromParcel(Parcel source) {
                return new Deal(source);
            }

            @Override
            public Deal[] newArray(int size) {
                return new Deal[size];
            }
        };

        /**
         * All Deal fields are boxed, so a key the server leaves out stays null, and writeValue and
         * readValue carry that null through a Parcel unchanged.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("created_at")
        @Expose
        private String createdAt;

        @SerializedName("expiry_date")
        @Expose
        private String expiryDate;

        @SerializedName("product_image")
        @Expose
        private String productImage;

        /**
         * priceFrom, priceTo and discount are kept as sent; nothing here computes one from the
         * others or checks that they agree.
         */
        @SerializedName("price_from")
        @Expose
        private Double priceFrom;

        @SerializedName("price_to")
        @Expose
        private Double priceTo;

        @SerializedName("discount")
        @Expose
        private Double discount;

        @SerializedName("count")
        @Expose
        private Integer count;

        /**
         * isActive, isChatAvailable, is_chat and is_deal_allowed are four separate flags, each
         * from its own key; a missing one is null, and unboxing null in a condition throws
         * NullPointerException.
         */
        @SerializedName("is_active")
        @Expose
        private Boolean isActive;

        @SerializedName("is_chat_available")
        @Expose
        private Boolean isChatAvailable;

        @SerializedName("is_chat")
        @Expose
        private Boolean is_chat;

        @SerializedName("is_deal_allowed")
        @Expose
        private Boolean is_deal_allowed;

        /**
         * The field name may change freely, but the key string must stay exactly as written to
         * match the server's JSON.
         */
        @SerializedName("redable_category_list")
        @Expose
        private String redableCategoryList;

        @SerializedName("distance")
        @Expose
        private Double distance;

        /**
         * Nested objects go through writeParcelable, so PromotionType must stay Parcelable for
         * writeToParcel to work.
         */
        @SerializedName("promotion_type")
        @Expose
        private PromotionType promotionType;

        @SerializedName("user")
        @Expose
        private User user;

        /**
         * Needed explicitly because declaring the Parcel constructor removes Java's implicit
         * no-arg constructor, and code that writes new Deal() relies on it.
         */
        public Deal() {
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected Deal(Parcel in) {
            // Each readValue returns the boxed value or null, cast to the field's type. If a field
            // is added or moved here without the same change in writeToParcel, every later read is
            // shifted, so a cast fails with ClassCastException or a wrong value is taken.
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.title = (String) in.readValue(String.class.getClassLoader());
            this.description = (String) in.readValue(String.class.getClassLoader());
            this.createdAt = (String) in.readValue(String.class.getClassLoader());
            this.expiryDate = (String) in.readValue(String.class.getClassLoader());
            this.productImage = (String) in.readValue(String.class.getClassLoader());
            this.priceFrom = (Double) in.readValue(Double.class.getClassLoader());
            this.priceTo = (Double) in.readValue(Double.class.getClassLoader());
            this.discount = (Double) in.readValue(Double.class.getClassLoader());
            this.count = (Integer) in.readValue(Integer.class.getClassLoader());
            this.isActive = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.isChatAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.is_chat = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.is_deal_allowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.redableCategoryList = (String) in.readValue(String.class.getClassLoader());
            this.distance = (Double) in.readValue(Double.class.getClassLoader());
            // readParcelable finds the class's CREATOR through the given loader and returns null
            // where writeToParcel wrote a null object.
            this.promotionType = in.readParcelable(PromotionType.class.getClassLoader());
            this.user = in.readParcelable(User.class.getClassLoader());
        }

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getProductImage() {
            return productImage;
        }

        public Double getPriceFrom() {
            return priceFrom;
        }

        public Double getPriceTo() {
            return priceTo;
        }

        public Double getDiscount() {
            return discount;
        }

        public Integer getCount() {
            return count;
        }

        public Boolean getIsActive() {
            return isActive;
        }

        public Boolean getIsChatAvailable() {
            return isChatAvailable;
        }

        public Boolean getIs_chat() {
            return is_chat;
        }

        public Boolean getIs_deal_allowed() {
            return is_deal_allowed;
        }

        public String getRedableCategoryList() {
            return redableCategoryList;
        }

        public Double getDistance() {
            return distance;
        }

        public PromotionType getPromotionType() {
            return promotionType;
        }

        /**
         * Null when the deal has no user key; writeParcelable then writes a null that the
         * constructor reads back as null.
         */
        public User getUser() {
            return user;
        }

        /**
         * 0 means no file descriptors are among the written contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue writes a type tag before each value, which lets readValue restore the
            // exact boxed type, or null, on the other side.
            dest.writeValue(this.id);
            dest.writeValue(this.title);
            dest.writeValue(this.description);
            dest.writeValue(this.createdAt);
            dest.writeValue(this.expiryDate);
            dest.writeValue(this.productImage);
            dest.writeValue(this.priceFrom);
            dest.writeValue(this.priceTo);
            dest.writeValue(this.discount);
            dest.writeValue(this.count);
            dest.writeValue(this.isActive);
            dest.writeValue(this.isChatAvailable);
            dest.writeValue(this.is_chat);
            dest.writeValue(this.is_deal_allowed);
            dest.writeValue(this.redableCategoryList);
            dest.writeValue(this.distance);
            // Written last and in this order, promotion type then user, to match the constructor's
            // last two reads.
            dest.writeParcelable(this.promotionType, flags);
            dest.writeParcelable(this.user, flags);
        }
    }

    /**
     * The owner of a deal, with the store the deal belongs to.
     */
    public static class User implements Serializable, Parcelable {

        /**
         * Same pattern as Deal's CREATOR; User is a static nested class, so no outer instance is
         * needed, unlike Store and Brand.
         */
        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel source) {
                return new User(source);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        /**
         * The boxed id and names stay null when absent; the store may be null too, and
         * writeParcelable and readParcelable handle that.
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

        /**
         * Holds the inner Store type, parceled through Store's own CREATOR.
         */
        @SerializedName("store")
        @Expose
        private Store store;

        public User() {
        }

        /**
         * Reads id, first name, last name, then the store, the order writeToParcel uses.
         */
        protected User(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.firstName = (String) in.readValue(String.class.getClassLoader());
            this.lastName = (String) in.readValue(String.class.getClassLoader());
            // The restored Store gets a new empty ConsumerDealsBean as its outer instance, not the
            // page the deal came from.
            this.store = in.readParcelable(Store.class.getClassLoader());
        }

        public Integer getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public Store getStore() {
            return store;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the Parcel constructor above.
            dest.writeValue(this.id);
            dest.writeValue(this.firstName);
            dest.writeValue(this.lastName);
            dest.writeParcelable(this.store, flags);
        }
    }

    /**
     * A store. An inner class (screens create it as new ConsumerDealsBean().new Store()), so its
     * CREATOR makes a fresh outer instance. distance is the distance from the search point, in km.
     * location is the store's location as the server gives it.
     */
    public class Store implements Serializable, Parcelable {

        public static final Creator<Store> CREATOR = new Creator<Store>() {
            @Override
            public Store createFromParcel(Parcel source) {
                // Each call makes a new ConsumerDealsBean with count 0 and next and results null,
                // used only as the outer instance, so a restored Store never links back to its
                // original page.
                return new ConsumerDealsBean().new Store(source);
            }

            @Override
            public Store[] newArray(int size) {
                return new Store[size];
            }
        };

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("brand")
        @Expose
        private Brand brand;

        @SerializedName("phone")
        @Expose
        private String phone;

        @SerializedName("description")
        @Expose
        private String description;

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
         * Kept as the raw string the server sends and never parsed here; it has a setter but no
         * getter.
         */
        @SerializedName("location")
        @Expose
        private String location;

        /**
         * Boxed coordinates, null when absent; each comes from its own key and is not checked
         * against location.
         */
        @SerializedName("lat")
        @Expose
        private Double lat;

        @SerializedName("lon")
        @Expose
        private Double lon;

        /**
         * Boxed and null when absent; it has a getter but no setter, so it can only come from JSON
         * or a Parcel.
         */
        @SerializedName("distance")
        @Expose
        private Double distance;

        /**
         * Opening hours as raw strings per day; each from and till pair is unchecked and may be
         * null.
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
         * Raw image fields; they have setters but no getters and are read as a group through
         * getImages.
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
         * Explicit for the same reason as Deal's: the Parcel constructor removes the implicit one.
         */
        public Store() {
        }

        /**
         * Reads in the order writeToParcel writes: id, then brand as a nested Parcelable, then the
         * text fields, coordinates, distance, the fourteen hour fields and the five images.
         */
        protected Store(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            // Goes through Brand.CREATOR, which also creates its own spare outer
            // ConsumerDealsBean.
            this.brand = in.readParcelable(Brand.class.getClassLoader());
            this.phone = (String) in.readValue(String.class.getClassLoader());
            this.description = (String) in.readValue(String.class.getClassLoader());
            this.address = (String) in.readValue(String.class.getClassLoader());
            this.postcode = (String) in.readValue(String.class.getClassLoader());
            this.city = (String) in.readValue(String.class.getClassLoader());
            this.location = (String) in.readValue(String.class.getClassLoader());
            this.lat = (Double) in.readValue(Double.class.getClassLoader());
            this.lon = (Double) in.readValue(Double.class.getClassLoader());
            this.distance = (Double) in.readValue(Double.class.getClassLoader());
            this.mondayFrom = (String) in.readValue(String.class.getClassLoader());
            this.mondayTill = (String) in.readValue(String.class.getClassLoader());
            this.tuesdayFrom = (String) in.readValue(String.class.getClassLoader());
            this.tuesdayTill = (String) in.readValue(String.class.getClassLoader());
            this.wednesdayFrom = (String) in.readValue(String.class.getClassLoader());
            this.wednesdayTill = (String) in.readValue(String.class.getClassLoader());
            this.thursdayFrom = (String) in.readValue(String.class.getClassLoader());
            this.thursdayTill = (String) in.readValue(String.class.getClassLoader());
            this.fridayFrom = (String) in.readValue(String.class.getClassLoader());
            this.fridayTill = (String) in.readValue(String.class.getClassLoader());
            this.saturdayFrom = (String) in.readValue(String.class.getClassLoader());
            this.saturdayTill = (String) in.readValue(String.class.getClassLoader());
            this.sundayFrom = (String) in.readValue(String.class.getClassLoader());
            this.sundayTill = (String) in.readValue(String.class.getClassLoader());
            this.image1 = (String) in.readValue(String.class.getClassLoader());
            this.image2 = (String) in.readValue(String.class.getClassLoader());
            this.image3 = (String) in.readValue(String.class.getClassLoader());
            this.image4 = (String) in.readValue(String.class.getClassLoader());
            this.image5 = (String) in.readValue(String.class.getClassLoader());
        }

        public Integer getId() {
            return id;
        }

        /**
         * With these setters a Store built in code can be filled in; distance has no setter, so it
         * stays null on a store built that way.
         */
        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * Null when the store has no brand key.
         */
        public Brand getBrand() {
            return brand;
        }

        public void setBrand(Brand brand) {
            this.brand = brand;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPostcode() {
            return postcode;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * location has only this setter in the class; its value is still written to and read from
         * a Parcel.
         */
        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * May return null; unboxing it to double then throws NullPointerException.
         */
        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(Double lon) {
            this.lon = lon;
        }

        public Double getDistance() {
            return distance;
        }

        public String getMondayFrom() {
            return mondayFrom;
        }

        public void setMondayFrom(String mondayFrom) {
            this.mondayFrom = mondayFrom;
        }

        public String getMondayTill() {
            return mondayTill;
        }

        public void setMondayTill(String mondayTill) {
            this.mondayTill = mondayTill;
        }

        public String getTuesdayFrom() {
            return tuesdayFrom;
        }

        public void setTuesdayFrom(String tuesdayFrom) {
            this.tuesdayFrom = tuesdayFrom;
        }

        public String getTuesdayTill() {
            return tuesdayTill;
        }

        public void setTuesdayTill(String tuesdayTill) {
            this.tuesdayTill = tuesdayTill;
        }

        public String getWednesdayFrom() {
            return wednesdayFrom;
        }

        public void setWednesdayFrom(String wednesdayFrom) {
            this.wednesdayFrom = wednesdayFrom;
        }

        public String getWednesdayTill() {
            return wednesdayTill;
        }

        public void setWednesdayTill(String wednesdayTill) {
            this.wednesdayTill = wednesdayTill;
        }

        public String getThursdayFrom() {
            return thursdayFrom;
        }

        public void setThursdayFrom(String thursdayFrom) {
            this.thursdayFrom = thursdayFrom;
        }

        public String getThursdayTill() {
            return thursdayTill;
        }

        public void setThursdayTill(String thursdayTill) {
            this.thursdayTill = thursdayTill;
        }

        public String getFridayFrom() {
            return fridayFrom;
        }

        public void setFridayFrom(String fridayFrom) {
            this.fridayFrom = fridayFrom;
        }

        public String getFridayTill() {
            return fridayTill;
        }

        public void setFridayTill(String fridayTill) {
            this.fridayTill = fridayTill;
        }

        public String getSaturdayFrom() {
            return saturdayFrom;
        }

        public void setSaturdayFrom(String saturdayFrom) {
            this.saturdayFrom = saturdayFrom;
        }

        public String getSaturdayTill() {
            return saturdayTill;
        }

        public void setSaturdayTill(String saturdayTill) {
            this.saturdayTill = saturdayTill;
        }

        public String getSundayFrom() {
            return sundayFrom;
        }

        public void setSundayFrom(String sundayFrom) {
            this.sundayFrom = sundayFrom;
        }

        public String getSundayTill() {
            return sundayTill;
        }

        public void setSundayTill(String sundayTill) {
            this.sundayTill = sundayTill;
        }

        public void setImage1(String image1) {
            this.image1 = image1;
        }

        public void setImage2(String image2) {
            this.image2 = image2;
        }

        public void setImage3(String image3) {
            this.image3 = image3;
        }

        public void setImage4(String image4) {
            this.image4 = image4;
        }

        public void setImage5(String image5) {
            this.image5 = image5;
        }

        /**
         * The store's images image1..image5 that are set, in that order; never null.
         */
        public List<String> getImages() {
            // A new list on every call, so the caller may change it without touching the store.
            List<String> images = new ArrayList<>();
            // The array is built from the current field values, so a setImage call between two
            // getImages calls shows up in the second result.
            for (String image : new String[]{image1, image2, image3, image4, image5}) {
                // Null and empty strings are dropped and the rest keep their order; for example,
                // image1 "a.jpg", image2 null, image3 "", image4 "b.jpg" and image5 null give
                // ["a.jpg", "b.jpg"], so a list index is not the image number.
                if (image != null && !image.isEmpty())
                    images.add(image);
            }
            // An empty list when no image is set.
            return images;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor; brand is written second as a nested
            // Parcelable, and the five images come last.
            dest.writeValue(this.id);
            dest.writeParcelable(this.brand, flags);
            dest.writeValue(this.phone);
            dest.writeValue(this.description);
            dest.writeValue(this.address);
            dest.writeValue(this.postcode);
            dest.writeValue(this.city);
            dest.writeValue(this.location);
            // lat, lon and distance are written with writeValue, so a null coordinate survives the
            // Parcel as null.
            dest.writeValue(this.lat);
            dest.writeValue(this.lon);
            dest.writeValue(this.distance);
            dest.writeValue(this.mondayFrom);
            dest.writeValue(this.mondayTill);
            dest.writeValue(this.tuesdayFrom);
            dest.writeValue(this.tuesdayTill);
            dest.writeValue(this.wednesdayFrom);
            dest.writeValue(this.wednesdayTill);
            dest.writeValue(this.thursdayFrom);
            dest.writeValue(this.thursdayTill);
            dest.writeValue(this.fridayFrom);
            dest.writeValue(this.fridayTill);
            dest.writeValue(this.saturdayFrom);
            dest.writeValue(this.saturdayTill);
            dest.writeValue(this.sundayFrom);
            dest.writeValue(this.sundayTill);
            // image1 to image5 in turn, matching the constructor's last five reads.
            dest.writeValue(this.image1);
            dest.writeValue(this.image2);
            dest.writeValue(this.image3);
            dest.writeValue(this.image4);
            dest.writeValue(this.image5);
        }
    }

    /**
     * Brand of a store in deal results, with an id as well as name and logo; an inner class like
     * Store, with the same spare-outer-instance CREATOR.
     */
    public class Brand implements Serializable, Parcelable {

        public static final Creator<Brand> CREATOR = new Creator<Brand>() {
            @Override
            public Brand createFromParcel(Parcel source) {
                // As for Store, the new outer ConsumerDealsBean is empty and serves only as this
                // Brand's enclosing instance.
                return new ConsumerDealsBean().new Brand(source);
            }

            @Override
            public Brand[] newArray(int size) {
                return new Brand[size];
            }
        };

        /**
         * Boxed and null when absent; it has a setter like name and logo, so a Brand built in code
         * can be filled field by field.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("logo")
        @Expose
        private String logo;

        public Brand() {
        }

        /**
         * Reads id, name and logo in the order writeToParcel writes them.
         */
        protected Brand(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = (String) in.readValue(String.class.getClassLoader());
            this.logo = (String) in.readValue(String.class.getClassLoader());
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor; a field written here but not read
            // there shifts every read that follows in the enclosing Store.
            dest.writeValue(this.id);
            dest.writeValue(this.name);
            dest.writeValue(this.logo);
        }
    }
}
