/*
 * Uploads files in two steps. getQnUploadToken asks the app server for a key, token, upload URL
 * and domain for one file name. uploadQnFile then posts the file as a multipart form to that URL
 * with a plain OkHttp call. uploadQnFileList runs both steps for every path at once and counts
 * finished files in shared atomic counters. It calls back once, when the count reaches the list
 * size, with the total, the number of successes and the collected URLs. Both request methods
 * return without a callback when no user is logged in.
 */
package com.smart.community.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.smart.community.data.UserData;
import com.smart.community.net.entity.QnResult;
import com.smart.community.net.entity.QnToken;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.DataRes;
import com.smart.community.utils.UIUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 公用部分
 */
public class CommonRepository {
    /**
     * Taken from SmartCommunityRestClient at construction and used only for the token request;
     * uploads go through OkHttp directly.
     */
    private SmartCommunityService smartCommunityService;

    public CommonRepository() {
        this.smartCommunityService = SmartCommunityRestClient.getClient().getSmartCommunityService();
    }

    // 获取上传token
    public void getQnUploadToken(String fileName, String fileType, ResponseCallback<DataRes<QnToken>> responseCallback) {
        // 未登录时不请求
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }
        // fileName and fileType go to the server, which returns the upload key and target for that
        // file.
        smartCommunityService.getUploadToken(
                UserData.getInstance().getLoginInfo().token,
                fileName,
                fileType
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null){
                    try {
                        String json = response.body().string();
                        // The TypeToken keeps the generic type DataRes<QnToken>, so Gson fills
                        // data with a QnToken rather than a generic map.
                        Type type = new TypeToken<DataRes<QnToken>>() {}.getType();
                        DataRes<QnToken> res = new Gson().fromJson(json, type);
                        if (responseCallback != null){
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if (responseCallback != null){
                        responseCallback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseCallback != null){
                    responseCallback.onFail(null);
                }
            }
        });

    }

    // 上传文件
    public void uploadQnFile(String action, String filePath, String key, String token, ResponseCallback<QnResult> responseCallback) {
        // 未登录时不上传
        if (UserData.getInstance().getLoginInfo() == null){
            return;
        }

        File file = new File(filePath);
        // The content type comes from UIUtil.getMimeType. If that string cannot be parsed,
        // MediaType.parse gives null and the part is sent without a content type.
        RequestBody fileBody = RequestBody.create(MediaType.parse(UIUtil.getMimeType(filePath)), file);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        //第三个参数就是我们的文件
        builder.addFormDataPart("file",file.getName(),fileBody);
        // The key and token from getQnUploadToken go as plain form fields next to the file part.
        builder.addFormDataPart("key", key);
        builder.addFormDataPart("token", token);
        // FORM sets the multipart/form-data content type that a form upload expects.
        builder.setType(MultipartBody.FORM);

        //创建Request请求
        Request.Builder reqBuilder = new Request.Builder();
        // action is the full upload URL returned by the token request, so nothing here builds or
        // checks it.
        reqBuilder.url(action).post(builder.build());
        Request request = reqBuilder.build();

        //创建OKHttp
        OkHttpClient client = new OkHttpClient();
        //调用方法
        okhttp3.Call call = client.newCall(request);
        // A new OkHttpClient is made for each upload, and the enqueue callbacks run on OkHttp
        // background threads, not the main thread, so callers must switch threads before touching
        // views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (responseCallback != null){
                    responseCallback.onFail(null);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Unlike the Retrofit calls, a non-2xx status is checked explicitly here, and it
                // ends in onFail(null).
                if (response.isSuccessful() && response.body() != null){
                    try {
                        String json = response.body().string();
                        QnResult res = new Gson().fromJson(json, QnResult.class);
                        if (responseCallback != null){
                            responseCallback.onSuccess(res);
                        }
                    } catch (IOException | JsonParseException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onFail(null);
                        }
                    }
                }else {
                    if (responseCallback != null){
                        responseCallback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Uploads each path and calls uploadFileListCallBack once when every file has finished,
     * whether it succeeded or failed.
     */
    public void uploadQnFileList(List<String> filePathList, String fileType, UploadFileListCallBack uploadFileListCallBack) {
        // A null or empty list starts nothing and never calls back.
        if (filePathList != null && filePathList.size() > 0){
            final List<String> tarList = new ArrayList<>();
            // The paths are copied so that later changes to the caller's list do not change the
            // total being waited for.
            tarList.addAll(filePathList);
            // successCount counts uploads that succeeded; count counts every file that has
            // finished by any path.
            AtomicInteger successCount = new AtomicInteger(0);
            AtomicInteger count = new AtomicInteger(0);
            // The list is synchronized because upload callbacks arrive on different OkHttp
            // threads.
            List resultList = Collections.synchronizedList(new ArrayList<String>());

            // All token requests start at once, so resultList follows completion order, not input
            // order. Example: with 3 paths and one failed token request, the callback fires after
            // the other two uploads finish, as (3, 2, [two URLs]).
            for (int i = 0; i < tarList.size(); i++) {
                String filePath = tarList.get(i);
                File file = new File(filePath);
                String fileName = file.getName();
                // When logged out, getQnUploadToken returns without calling back, count never
                // reaches the list size, and the list callback never fires.
                getQnUploadToken(fileName, fileType, new ResponseCallback<DataRes<QnToken>>() {
                    @Override
                    public void onSuccess(DataRes<QnToken> data) {
                        // Only code 0 goes on to upload; any other code counts the file as
                        // finished but failed.
                        if (data.code == 0){
                            QnToken goodsImg = data.data;

                            String key = goodsImg.getKey();
                            String token = goodsImg.getToken();
                            String action = goodsImg.getAction();
                            // The public URL is domain + "/" + key, so domain "d" and key "k" give
                            // "d/k"; it is added to the results only after the upload succeeds.
                            String qnImgUrl = goodsImg.getDomain() + "/" + key;

                            uploadQnFile(action, filePath, key, token, new ResponseCallback<QnResult>() {
                                @Override
                                public void onSuccess(QnResult data) {
                                    resultList.add(qnImgUrl);
                                    successCount.incrementAndGet();
                                    count.incrementAndGet();
                                    // The callback fires only from the call that brings the
                                    // finished count up to the list size.
                                    if (count.get() == tarList.size()){
                                        uploadFileListCallBack.callBack(count.get(), successCount.get(), resultList);
                                    }
                                }

                                @Override
                                public void onFail(CommonRes data) {
                                    // A failed upload still counts as finished, so the list
                                    // callback is not held up by it.
                                    count.incrementAndGet();
                                    if (count.get() == tarList.size()){
                                        uploadFileListCallBack.callBack(count.get(), successCount.get(), resultList);
                                    }
                                }
                            });
                        }else {
                            count.incrementAndGet();
                            if (count.get() == tarList.size()){
                                uploadFileListCallBack.callBack(count.get(), successCount.get(), resultList);
                            }
                        }
                    }

                    @Override
                    public void onFail(CommonRes data) {
                        // A failed token request also counts as finished, with no URL added.
                        count.incrementAndGet();
                        if (count.get() == tarList.size()){
                            uploadFileListCallBack.callBack(count.get(), successCount.get(), resultList);
                        }
                    }
                });
            }
        }
    }

    /**
     * count is the number of files finished, successCount the number uploaded, and successPathList
     * the URLs of the successful uploads.
     */
    public interface UploadFileListCallBack{
        void callBack(int count, int successCount, List<String> successPathList);
    }
}
