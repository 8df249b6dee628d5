/*
 * Carries the deal, retailer, user and room as integer ids together with the price and agreement
 * flags, as Gson reads them from JSON, and renders every field through toString for logging.
 */
package com.galderix.f2d.api.response.deals;

import com.google.gson.annotations.SerializedName;

public class HandShakeDto {

	@SerializedName("deal")
	private int deal;

	@SerializedName("retailer")
	private int retailer;

	/**
	 * Primitive int, so a response without deal_price leaves it at 0, unlike the double price in
	 * DealChatDeatilsBean.
	 */
	@SerializedName("deal_price")
	private int dealPrice;

	@SerializedName("user_agreed")
	private Boolean userAgreed;

	/**
	 * Declared as Object, so it holds whatever Gson builds for the JSON value (for example a
	 * Boolean for true, or null for null), and callers must check its type before use.
	 */
	@SerializedName("retailer_agreed")
	private Object retailerAgreed;

	@SerializedName("user")
	private int user;

	@SerializedName("roomid")
	private int roomid;

	@SerializedName("is_deal_active")
	private Boolean isDealActive;

	public void setDeal(int deal){
		this.deal = deal;
	}

	public int getDeal(){
		return deal;
	}

	public void setRetailer(int retailer){
		this.retailer = retailer;
	}

	public int getRetailer(){
		return retailer;
	}

	public void setDealPrice(int dealPrice){
		this.dealPrice = dealPrice;
	}

	public int getDealPrice(){
		return dealPrice;
	}

	public void setUserAgreed(Boolean userAgreed){
		this.userAgreed = userAgreed;
	}

	public Boolean getUserAgreed(){
		return userAgreed;
	}

	public void setRetailerAgreed(Object retailerAgreed){
		this.retailerAgreed = retailerAgreed;
	}

	public Object getRetailerAgreed(){
		return retailerAgreed;
	}

	public void setUser(int user){
		this.user = user;
	}

	public int getUser(){
		return user;
	}

	public void setRoomid(int roomid){
		this.roomid = roomid;
	}

	public int getRoomid(){
		return roomid;
	}

	public void setIsDealActive(Boolean isDealActive){
		this.isDealActive = isDealActive;
	}

	public Boolean getIsDealActive(){
		return isDealActive;
	}

	@Override
 	public String toString(){
		// Wraps every value in single quotes, numbers included, and null fields print as 'null';
		// the labels use the JSON key names rather than the field names.
		return 
			"HandShakeDto{" + 
			"deal = '" + deal + '\'' + 
			",retailer = '" + retailer + '\'' + 
			",deal_price = '" + dealPrice + '\'' + 
			",user_agreed = '" + userAgreed + '\'' + 
			",retailer_agreed = '" + retailerAgreed + '\'' + 
			",user = '" + user + '\'' + 
			",roomid = '" + roomid + '\'' + 
			",is_deal_active = '" + isDealActive + '\'' + 
			"}";
		}
}
