package com.galderix.f2d.api.adapter;

import com.galderix.f2d.api.service.UserService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The three server addresses are the app's settings, kept here in one
 * place; each may be overridden by the system property of the same name.
 */
public class UserAdapter {

    /** REST base URL (DealsNearMeFragment cuts the server's "next" URL after "api/"). */
    public static String API_URL = System.getProperty("f2d.api.url", "http://127.0.0.1:8000/api/");
    /** Chat WebSocket URL; the screens append "?token=". */
    public static String CHAT_URL = System.getProperty("f2d.chat.url", "ws://127.0.0.1:8001/");
    /** Places API base URL. */
    public static String PLACES_URL = System.getProperty("f2d.places.url", "http://127.0.0.1:8000/maps/api/place/");

    public UserService getUserService() {
        return create(API_URL, new OkHttpClient());
    }

    /** The token goes in the Authorization header of every request. */
    public UserService getDataService(final String token) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "Token " + token).build();
                return chain.proceed(request);
            }
        }).build();
        return create(API_URL, client);
    }

    public UserService getGooglePlacesService() {
        return create(PLACES_URL, new OkHttpClient());
    }

    private UserService create(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UserService.class);
    }
}
