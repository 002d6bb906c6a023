/*
 * Builds the Retrofit implementation of SmartCommunityService that the repositories use. The
 * constructor assembles an OkHttp client with a persisted cookie jar, fixed timeouts and
 * CommonInterceptor. It then builds a Retrofit instance with a Gson converter and a base URL read
 * from a system property, with a fallback. CommonInterceptor rewrites each outgoing request to
 * append device and app query parameters. It also attaches the tc, cc and login token headers,
 * read from UserData when the request is sent.
 */
package com.smart.community.net;

import android.text.TextUtils;

import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.RomUtils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smart.community.app.SmartCommunityApplication;
import com.smart.community.data.UserData;
import com.smart.community.net.req.CommonParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SmartCommunityRestClient {

    private SmartCommunityService smartCommunityService;

    private SmartCommunityRestClient() {
        // Cookies are stored through SharedPreferences using the application context, so cookies
        // set by the server outlast this client instance.
        PersistentCookieJar cookieJar2 = new PersistentCookieJar(new SetCookieCache(),new SharedPrefsCookiePersistor(SmartCommunityApplication.getAppContext()));
        // Connecting may take up to 8 seconds, and each read or write may take up to 20 seconds,
        // before the call fails into onFailure.
        OkHttpClient.Builder httpClient2 = new OkHttpClient.Builder().cookieJar(cookieJar2)
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new CommonInterceptor())
                ;
        OkHttpClient okHttpClient = httpClient2.build();
        // This date format applies only to what the Retrofit converter handles. The repositories
        // read ResponseBody text and parse it with their own default Gson, so it does not apply
        // there.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("community.api.url", "https://api.community.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        this.smartCommunityService = retrofit.create(SmartCommunityService.class);
    }

    /**
     * Every call constructs a new client, so each caller gets a separate OkHttpClient, cookie jar
     * object and Retrofit instance.
     */
    public static SmartCommunityRestClient getClient() {
        return new SmartCommunityRestClient();
    }


    public SmartCommunityService getSmartCommunityService() {
        return smartCommunityService;
    }


    // Adds device/app query parameters and auth headers to every request
    class CommonInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Stays null if reading the IMEI throws. TextUtils.isEmpty treats null and "" alike,
            // so in both cases the imei parameter is left out.
            String imeis = null;
            try {
                if (PhoneUtils.getIMEI() == null) {
                    imeis = "";
                } else {
                    imeis = PhoneUtils.getIMEI();
                }
            } catch (Exception e) {
                e.printStackTrace();//获取不到就给个空数据
            }
            // Parameters are added on top of those already in the URL. addQueryParameter appends,
            // so a name the service already set would appear twice.
            HttpUrl.Builder router = request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host());
            if (!TextUtils.isEmpty(imeis)) {
                router.addQueryParameter("imei", imeis);
            }
            router.addQueryParameter("mobileModel", CommonParams.mobileModel);
            router.addQueryParameter("mobileType", String.valueOf(CommonParams.mobileType));
            router.addQueryParameter("mobileVersion", CommonParams.mobileVersion);
            router.addQueryParameter("versionCode", String.valueOf(CommonParams.versionCode));
            router.addQueryParameter("versionName", CommonParams.versionName);
            router.addQueryParameter("romName", RomUtils.getRomInfo().getName());
            router.addQueryParameter("romVersion", RomUtils.getRomInfo().getVersion());
            // tc and cc are read on each request, so a change in UserData applies to the next call
            // without rebuilding the client.
            String tc = UserData.getInstance().getTc();
            String cc = UserData.getInstance().getCc();


            HttpUrl httpUrl = router.build();
            // The method and body are carried over unchanged; only the URL and headers differ from
            // the original request.
            okhttp3.Request.Builder builder = request.newBuilder().url(httpUrl).method(request.method(), request.body());
            if (tc != null) {
                builder = builder.addHeader("tc", tc);
            }
            if (cc != null) {
                builder = builder.addHeader("cc", cc);
            }

            // Whenever login info exists, the token goes out in both the token and Authorization
            // headers, in addition to the token the repositories pass to each service method.
            if (UserData.getInstance() != null && UserData.getInstance().getLoginInfo() != null) {
                String token = UserData.getInstance().getLoginInfo().token;
                builder.addHeader("token", token)
                        .addHeader("Authorization", token);
            }

            return chain.proceed(builder.build());
        }
    }
}
