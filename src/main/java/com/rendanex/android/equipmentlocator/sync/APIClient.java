/*
 * getApiService turns the APIService interface into a working Retrofit client. It reads the base
 * address from the "preferences" file on every call, so a changed apiUrl takes effect for the next
 * service built. When a user name is given, an interceptor adds a basic-auth header to every
 * request. Gson converts bodies in both directions and leaves out Bitmap fields.
 */
package com.rendanex.android.equipmentlocator.sync;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.rendanex.android.equipmentlocator.Debug;
import com.rendanex.android.equipmentlocator.model.PasswordKeystore;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Builds the APIService for the server named by the "apiUrl" setting, or Debug.API_URL.
 */
public class APIClient {

    /**
     * A photo travels as its encoded source; its decoded Bitmap stays on the device.
     */
    private static final ExclusionStrategy SKIP_BITMAPS = new ExclusionStrategy() {
        // Matches fields by declared type, so any Bitmap field of any model is left out when
        // writing and when reading.
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getDeclaredClass() == Bitmap.class;
        }

        public boolean shouldSkipClass(Class<?> type) {
            // No whole class is left out.
            return false;
        }
    };

    /**
     * With a user name, each request carries that name and the password kept for it.
     */
    public static APIService getApiService(String username, Context context) {
        String baseUrl = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("apiUrl", Debug.API_URL);
        OkHttpClient client = new OkHttpClient();
        if (username != null) {
            // The header is built once, here, so a password changed later only applies to a
            // service built after the change.
            final String credentials = Credentials.basic(username,
                    PasswordKeystore.getPasswordFromCurrentUser(username, context));
            client.interceptors().add(new Interceptor() {
                public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                    // header() replaces any Authorization header the request already has rather
                    // than adding a second one.
                    return chain.proceed(chain.request().newBuilder()
                            .header("Authorization", credentials).build());
                }
            });
        }
        // The endpoint paths in APIService have no leading slash, so they resolve relative to this
        // base address.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().setExclusionStrategies(SKIP_BITMAPS).create()))
                .build()
                .create(APIService.class);
    }
}
