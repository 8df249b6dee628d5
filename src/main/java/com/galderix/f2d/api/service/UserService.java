/*
 * Declares the Retrofit contract for the app's backend: sessions and device registration, profile
 * and favourite stores, deal search, creation and editing, deal requests, chat history and
 * handshake checks, plus two place lookups. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. Relative paths resolve against the base URL of the
 * Retrofit instance that creates this interface. Request objects travel as @Body through the
 * configured converter, while the multipart variants send one file part beside a map of named text
 * parts. Several endpoints share a path and differ only in encoding, such as the plain and image
 * versions of register, profile update, deal creation and deal update.
 */
package com.galderix.f2d.api.service;

import com.galderix.f2d.api.request.AddFavoriteRetailerRequest;
import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.DealRequest;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.request.ReadChat;
import com.galderix.f2d.api.request.RegisterDevice;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.request.ResetPasswordRequest;
import com.galderix.f2d.api.request.SendNotification;
import com.galderix.f2d.api.request.UnRegisterDevice;
import com.galderix.f2d.api.request.UnreadRequest;
import com.galderix.f2d.api.request.UpdateDealRequest;
import com.galderix.f2d.api.request.UpdateRetailerRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.TestBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.DealChatDeatilsBean;
import com.galderix.f2d.api.response.deals.DealRequestBean;
import com.galderix.f2d.api.response.deals.GeoPoint;
import com.galderix.f2d.api.response.deals.GooglePlaces;
import com.galderix.f2d.api.response.deals.HandShakeDto;
import com.galderix.f2d.api.response.deals.InitiateChatBean;
import com.galderix.f2d.api.response.deals.OfflineChatResponse;
import com.galderix.f2d.api.response.deals.PromotionBean;
import com.galderix.f2d.api.response.deals.RetailerContractBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.api.response.deals.UpdateDealBean;
import com.galderix.f2d.api.response.preferences.CategoryBean;
import com.galderix.f2d.api.response.preferences.RetailerBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {

    /**
     * The annotation already carries a key query, so Retrofit appends placeid after it; getPlaces
     * below works the same way with input.
     */
    @GET("details/json?&key=YOUR_API_KEY")
    Call<GeoPoint> getGeoLocation(@Query("placeid") String placeid);

    @GET("autocomplete/json?key=YOUR_API_KEY")
    Call<GooglePlaces> getPlaces(@Query("input") String input);

    @GET("stores/")
    Call<RetailerBean> getRetailers();

    @POST("sessions/")
    Call<F2DLaunchBean> loginUser(@Body LoginUserRequest loginUserRequest);

    @POST("sessions/register/")
    Call<F2DLaunchBean> registerUser(@Body RegisterUserRequest registerUserRequest);

    /**
     * Multipart form of register: fields maps each form field name to its RequestBody, so every
     * text value must be wrapped before the call, and the image goes in its own part.
     */
    @Multipart
    @POST("sessions/register/")
    Call<F2DLaunchBean> registerUserWithImage(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> fields);

    @GET("profile/me/")
    Call<F2DLaunchBean.User> getProfile();

    @POST("sessions/registerdevice/")
    Call<Void> registerDevice(@Body RegisterDevice registerDevice);

    @POST("profile/fav_retailer/")
    Call<ConsumerDealsBean.Store> addFavReatailer(@Body AddFavoriteRetailerRequest request);

    @POST("profile/remove_fav_retailer/")
    Call<Void> removeFavReatailer(@Body AddFavoriteRetailerRequest request);

    @PATCH("profile/me/")
    Call<F2DLaunchBean.User> updateUser(@Body RegisterUserRequest registerUserRequest);

    @PATCH("stores/{pk}/")
    Call<F2DLaunchBean.Store> updateRetailer(@Path("pk") int storeId, @Body UpdateRetailerRequest updateRetailerRequest);

    @Multipart
    @PATCH("profile/me/")
    Call<F2DLaunchBean.User> updateUserWithImage(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> fields);

    /**
     * Overload that sends only the image part; Java picks between the two updateUserWithImage
     * methods by argument count.
     */
    @Multipart
    @PATCH("profile/me/")
    Call<F2DLaunchBean.User> updateUserWithImage(@Part MultipartBody.Part file);

    @PATCH("deals/confirm_deal/{roomid}/")
    Call<DealChatDeatilsBean> postDeal(@Path("roomid") String roomid, @Body DealRequest dealRequest);

    @GET("deals/confirm_deal/{roomid}/")
    Call<DealChatDeatilsBean> getDealDeatils(@Path("roomid") String roomid);

    @HTTP(method = "DELETE", path = "sessions/unregisterdevice/", hasBody = true)
    Call<Void> unRegisterDevice(@Body UnRegisterDevice unRegisterDevice);

    @POST("chat/initiate_chat/")
    Call<InitiateChatBean> initiateChat(@Body InitiateChatRequest initiateChatRequest);

    @POST("chat/unread_channel/")
    Call<Void> unreadChats(@Body UnreadRequest unReadRequest);


    @POST("sessions/reset_password")
    Call<Void> restPassword(@Body ResetPasswordRequest restPasswordRequest);

    @POST("chat/read")
    Call<Void> readChats(@Body ReadChat readChat);

    @GET("chat/my_chats/")
    Call<TestBean> getRetailerChatsHistory();

    @GET("chat/my_deal_chats/")
    Call<TestBean> getMyChatsHistory();

    @POST("chat/offline_chat/")
    Call<SendNotification> sendOfflineNotification(@Body SendNotification sendNotification);

    @GET("chat/my_offline_chat")
    Call<OfflineChatResponse> getOfflineChat();

    /**
     * First of four getDeals overloads, each on a different path with its own response type, so
     * the argument list alone selects the endpoint. The key is URL-encoded into one segment, so a
     * slash inside it does not add a path level.
     */
    @GET("deals/search/{key}/")
    Call<RetailerDealsBean> getDeals(@Path("key") String key);

    @GET("deals/promotion_types/")
    Call<PromotionBean> getPromotions();

    @GET("deals/categories/")
    Call<CategoryBean> getCategories();

    /**
     * Both create_deal variants return Object, so the caller gets whatever untyped structure the
     * converter builds and must inspect it itself.
     */
    @Multipart
    @POST("deals/create_deal/")
    Call<Object> createNewDealWithImage(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> fields);

    @POST("deals/create_deal/")
    Call<Object> createNewDeal(@Body CreateNewDealRequest createNewDealRequest);

    /**
     * Coordinates are path segments sent exactly as the given strings, while the request object
     * forms the body.
     */
    @POST("deals/ask_deal/{search_latitude}/{search_longitude}/")
    Call<Object> askNewDeal(@Path("search_latitude") String search_latitude, @Path("search_longitude") String search_longitude, @Body AskNewDealRequest askNewDealRequest);

    @DELETE("chat/delete_chat/{pk}/")
    Call<Void> DeleteChat(@Path("pk") String pk);

    /**
     * Coordinates go as query parameters here: filter "f" with "1.0" and "2.0" requests
     * deals/f/?search_latitude=1.0&search_longitude=2.0.
     */
    @GET("deals/{filter}/")
    Call<ConsumerDealsBean> getDeals(@Path("filter") String filter, @Query("search_latitude") String search_latitude, @Query("search_longitude") String search_longitude);

    @GET("deals/deal_requests/")
    Call<DealRequestBean> getDealReuets();

    @DELETE("deals/delete_requests/{pk}/")
    Call<Void> DeleteDealRequests(@Path("pk") String pk);

    @GET("deals/get/{pk}/")
    Call<ConsumerDealsBean.Deal> getDeal(@Path("pk") String pk);

    @GET("deals/get_by/{pk}/")
    Call<ConsumerDealsBean.Deal> getDealBy(@Path("pk") String pk);

    @GET("deals/mydeals/")
    Call<RetailerDealsBean> getDeals();

    /**
     * The deal id is an int path segment and the file and fields form the multipart body;
     * updateDeal below sends the same PATCH with a single serialized body.
     */
    @Multipart
    @PATCH("deals/{pk}/")
    Call<UpdateDealBean> updateDealWithImage(@Path("pk") int dealId, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> fields);

    @PATCH("deals/{pk}/")
    Call<UpdateDealBean> updateDeal(@Path("pk") int dealId, @Body UpdateDealRequest updateDealRequest);

    @DELETE("deals/delete/{pk}/")
    Call<Void> DeleteMyDeal(@Path("pk") String pk);

    /**
     * The template puts current_longitude before current_latitude, so segments follow the URL
     * order, not the parameter order: current latitude "10" and longitude "20" give .../20/10/...
     * between the filter and the search coordinates.
     */
    @GET("new_deals/{filter}/{current_longitude}/{current_latitude}/{search_latitude}/{search_longitude}/{radius}/")
    Call<ConsumerDealsBean> getDeals(@Path("filter") String filter, @Path("search_latitude") String search_latitude, @Path("search_longitude") String search_longitude, @Path("current_latitude") String current_latitude, @Path("current_longitude") String current_longitude, @Path("radius") String radius);

    /**
     * Same six segments as the getDeals overload above, plus a page query; page "2" appends
     * ?page=2 to request a later page.
     */
    @GET("new_deals/{filter}/{current_longitude}/{current_latitude}/{search_latitude}/{search_longitude}/{radius}/")
    Call<ConsumerDealsBean> updateDeals(@Path("filter") String filter, @Path("search_latitude") String search_latitude, @Path("search_longitude") String search_longitude, @Path("current_latitude") String current_latitude, @Path("current_longitude") String current_longitude, @Path("radius") String radius, @Query("page") String page);

    /**
     * The two ids fill the path in the order dealID then dealcreatorId.
     */
    @GET("deals/hand_shake_confirm/{dealID}/{dealcreatorId}/")
    Call<HandShakeDto> checkHandShakIsDone(@Path("dealID") String dealID, @Path("dealcreatorId") String dealcreatorId);

    @GET("stores/my_contract/{pk}/")
    Call<RetailerContractBean> getRetailerContract(@Path("pk") int storeId);
}
