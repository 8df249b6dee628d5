/*
 * Holds a promotion type id with English and Dutch labels, mapped by Gson from id,
 * promotion_english and promotion_dutch. Every field is boxed or a String, so each reads as null
 * when its key is missing from the JSON.
 */
package com.galderix.f2d.api.response.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionType {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The two labels are independent and neither falls back to the other. A missing Dutch label
     * reads as null even when the English one is present.
     */
    @SerializedName("promotion_english")
    @Expose
    private String promotionEnglish;
    @SerializedName("promotion_dutch")
    @Expose
    private String promotionDutch;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        // Returns an Integer that may be null, and unboxing a null into an int throws
        // NullPointerException.
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The promotionEnglish
     */
    public String getPromotionEnglish() {
        return promotionEnglish;
    }

    /**
     * 
     * @param promotionEnglish
     *     The promotion_english
     */
    public void setPromotionEnglish(String promotionEnglish) {
        this.promotionEnglish = promotionEnglish;
    }

    /**
     * 
     * @return
     *     The promotionDutch
     */
    public String getPromotionDutch() {
        return promotionDutch;
    }

    /**
     * 
     * @param promotionDutch
     *     The promotion_dutch
     */
    public void setPromotionDutch(String promotionDutch) {
        this.promotionDutch = promotionDutch;
    }

}
