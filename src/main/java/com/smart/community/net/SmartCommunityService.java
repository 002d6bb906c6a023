/*
 * Declares the app's HTTP API as a Retrofit interface, covering login and WeChat binding, estate
 * and household verification, door opening and video intercom, messages, property listings, wallet
 * and payment, property fees, parking cards, mall orders and trolley, bulletin-board posts, points
 * and passes. Two calling styles sit side by side. Older methods return a raw ResponseBody and
 * take the session token as an explicit header argument. Newer methods take a request object and
 * return a typed AppRes, which a converter registered on the Retrofit instance serializes and
 * parses. The methods share no state, and each call sends nothing until its Call is executed or
 * enqueued.
 */
package com.smart.community.net;

import com.smart.community.entity.ParkCard;
import com.smart.community.net.base.AppPage;
import com.smart.community.net.base.AppPageReq;
import com.smart.community.net.base.AppRes;
import com.smart.community.net.entity.Appconfig;
import com.smart.community.net.entity.Bankcard;
import com.smart.community.net.entity.EstateParam;
import com.smart.community.net.entity.Goods;
import com.smart.community.net.entity.ParkCardPayLog;
import com.smart.community.net.entity.PropertyAmountLog;
import com.smart.community.net.entity.PropertyAmountUseLog;
import com.smart.community.net.entity.PropertyDailyRecordEntity;
import com.smart.community.net.entity.PropertyFeeBillDetail;
import com.smart.community.net.entity.ReceiveRedPackageEntity;
import com.smart.community.net.req.AddressUpdateReq;
import com.smart.community.net.req.AgreeApplyRequest;
import com.smart.community.net.req.AppCreateParkCardOrderRequest;
import com.smart.community.net.req.AppCreatePropertyFeeBillOrderRequest;
import com.smart.community.net.req.AppCreatePropertyFeeBillPrepayOrderRequest;
import com.smart.community.net.req.AppFunConfigRequest;
import com.smart.community.net.req.AppNeedInputIdCardNoRequest;
import com.smart.community.net.req.AppPagePropertyFeeBillReq;
import com.smart.community.net.req.AppParkCardAddRequest;
import com.smart.community.net.req.AppParkCardOrderPrepayRequest;
import com.smart.community.net.req.AppParkCardRequest;
import com.smart.community.net.req.AppPayOkRequest;
import com.smart.community.net.req.AppPropertyDailyRecordDetailRequest;
import com.smart.community.net.req.AppPropertyDailyRecordPageRequest;
import com.smart.community.net.req.AppPropertyFeeOrderPrepayRequest;
import com.smart.community.net.req.AppUnpaidPropertyFeeBillSummaryRequest;
import com.smart.community.net.req.BindBankCardApplyRequest;
import com.smart.community.net.req.BindBankCardRequest;
import com.smart.community.net.req.CardNoRequest;
import com.smart.community.net.req.CommonOrderReq;
import com.smart.community.net.req.ConfirmAgreeRequest;
import com.smart.community.net.req.ConsumeApplyPayRequest;
import com.smart.community.net.req.CreateOrderReq;
import com.smart.community.net.req.CreatePassReq;
import com.smart.community.net.req.ListBindBankCardRequest;
import com.smart.community.net.req.MyAgreeListRequest;
import com.smart.community.net.req.PageParkCardPayLogRequest;
import com.smart.community.net.req.PayApplyRequest;
import com.smart.community.net.req.PayByBackSMSRequest;
import com.smart.community.net.req.PayConfirmRequest;
import com.smart.community.net.req.PostFloorReq;
import com.smart.community.net.req.PostGoodReq;
import com.smart.community.net.req.PostReq;
import com.smart.community.net.req.PrepayOrderReq;
import com.smart.community.net.req.PropertyAmountPageRequest;
import com.smart.community.net.req.PropertyDeviceCallConnectedRequest;
import com.smart.community.net.req.PropertyDeviceCallRequest;
import com.smart.community.net.req.QueryDirectAssistDetailRequest;
import com.smart.community.net.req.QueryReceiveRedPackageRequest;
import com.smart.community.net.req.ReceiveRedPackageRequest;
import com.smart.community.net.req.ReportPostReq;
import com.smart.community.net.req.ShareActivityListRequest;
import com.smart.community.net.req.ShopLocatedReq;
import com.smart.community.net.req.TrolleyAddReq;
import com.smart.community.net.req.UnbindApplyRequest;
import com.smart.community.net.req.UploadOpenDoorLogReq;
import com.smart.community.net.req.UserCancelReq;
import com.smart.community.net.req.WithdrawRequest;
import com.smart.community.net.res.AdRes;
import com.smart.community.net.res.AgreeApplyResponse;
import com.smart.community.net.res.AipMemberEntity;
import com.smart.community.net.res.AppUnpaidPropertyFeeBillSummaryResponse;
import com.smart.community.net.res.BalanceResponse;
import com.smart.community.net.res.BankCardEntity;
import com.smart.community.net.res.BindBankCardApplyResponse;
import com.smart.community.net.res.MallPrepayOrderResponse;
import com.smart.community.net.res.Page;
import com.smart.community.net.res.PayConfirmResponse;
import com.smart.community.net.res.PrepayResponse;
import com.smart.community.net.res.PropertyDeviceCallResponse;
import com.smart.community.net.res.QueryActivityListResponse;
import com.smart.community.net.res.QueryActivityShareDetailResponse;
import com.smart.community.net.res.QueryAipMemberResponse;
import com.smart.community.net.res.QueryAssistDetailResponse;
import com.smart.community.net.res.QueryDirectAssistDetailResponse;
import com.smart.community.net.res.QueryParticipationRecordResponse;
import com.smart.community.net.res.WithdrawResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation of this interface at runtime from the annotations, so each
 * method's path, verb, headers and parameter annotations are the whole request definition. A
 * returned Call can be executed or enqueued once; a retry needs clone(). Several methods are Java
 * overloads of the same path, such as getRoomList, getMessageList and getNoticeList, and differ
 * only by extra query parameters. Because Retrofit leaves out a query whose argument is null,
 * passing null to the extra parameter sends the same request as the shorter overload. Paths that
 * begin with "/" replace any path in the base URL and keep only its scheme and host.
 */
public interface SmartCommunityService {
    String APPKEY_HEAD = "appKey: YOUR_APP_KEY";

    //用户登录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/login")
    Call<ResponseBody> login(@Body RequestBody route);

    //获取验证码
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/authcode")
    Call<ResponseBody> requestCheckCode(@Body RequestBody route);

    //微信登录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/wechat/login")
    Call<ResponseBody> wxLogin(@Query("code") String code);

    //微信绑定
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/wechat/bind")
    Call<ResponseBody> wxBind(@Query("code") String code,
                              @Header("token") String token);

    //绑定手机号
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/bindmobile")
    Call<ResponseBody> bindPhone(@Body RequestBody route);

    //app更新
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/appupdate/check")
    Call<ResponseBody> appupdate();

    //配置内容
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/index/appconfig/{estateId}")
    Call<ResponseBody> getAppconfig(@Path("estateId") Integer estateId,
                                    @Header("token") String token);

    //下载文件
    @Streaming
    @GET
    @Headers(APPKEY_HEAD)
    Call<ResponseBody> downloadFile(@Url String url);

    //人脸记录上传
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/scan/save")
    Call<ResponseBody> scanSave(@Body RequestBody route,
                                @Header("token") String token);

    //获取广告位
    @Headers({"Content-Type: application/json", "Cache-Control:public,max-age=120", "Accept: application/json",
            APPKEY_HEAD})
    @GET("/api/v2/user/banner/ad")
    Call<ResponseBody> getBanner(@Query("estateId") Integer estateId,
                                 @Query("houseHoldId") Integer houseHoldId,
                                 @Header("token") String token);

    //选择小区
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/estate/select/{estateId}")
    Call<ResponseBody> selectEstate(@Path("estateId") Integer estateId,
                                    @Header("token") String token);

    //搜索小区
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/estate/search")
    Call<ResponseBody> searchEstate(@Header("token") String token, @Query("areaCodes") String areaCodes,
                                    @Query("cityCodes") String cityCodes, @Query("keyword") String keyword,
                                    @Query("limit") String limit, @Query("page") String page,
                                    @Query("provinceCode") String provinceCode);

    //小区周边
    @Headers(APPKEY_HEAD)
    @GET("/mall/app/estate/nearby")
    Call<ResponseBody> getEstateNearby(@Header("token") String token,
                                       @Query("cityCode") String cityCode,
                                       @Query("latitude") String latitude,
                                       @Query("longitude") String longitude,
                                       @Query("limit") String limit,
                                       @Query("page") String page);

    //搜索房间列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/room/list")
    Call<ResponseBody> searchRoom(@Header("token") String token,
                                  @Query("buildingId") String buildingId,
                                  @Query("limit") String limit,
                                  @Query("page") String page);

    //搜索楼宇列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/building/list")
    Call<ResponseBody> searchBuilding(@Header("token") String token,
                                      @Query("alleyId") String alleyId,
                                      @Query("limit") String limit,
                                      @Query("page") String page);

    //搜索单元列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/alley/list")
    Call<ResponseBody> searchAlley(@Header("token") String token,
                                   @Query("estateId") String estateId,
                                   @Query("limit") String limit,
                                   @Query("page") String page);

    //获取认证列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/rooms")
    Call<ResponseBody> getRoomList(@Header("token") String token);

    //获取认证列表 根据区域代码
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/rooms")
    Call<ResponseBody> getRoomList(@Header("token") String token, @Query("lat") String lat,
                                   @Query("lng") String lng,
                                   @Query("areaCode") String areaCode);


    //设置全部通知
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/household/notice/all/{closeType}")
    Call<ResponseBody> setNoticeAll(@Path("closeType") Integer closeType,
                                    @Header("token") String token);

    //删除我的认证
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @HTTP(method = "DELETE", path = "/api/v2/user/household/leave/{houseHoldId}", hasBody = true)
    Call<ResponseBody> deleteAuth(@Body RequestBody route,
                                  @Path("houseHoldId") Integer houseHoldId,
                                  @Header("token") String token);

    //申请认证
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/household/apply")
    Call<ResponseBody> applyAuth(@Body RequestBody route,
                                 @Header("token") String token);

    //新增认证
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/household/save")
    Call<ResponseBody> addeAuth(@Body RequestBody route,
                                @Header("token") String token);

    //认证详情
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/info/{houseHoldId}")
    Call<ResponseBody> getAuthDetail(@Path("houseHoldId") Integer houseHoldId,
                                     @Header("token") String token);

    //更新认证
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/household/update/{houseHoldId}")
    Call<ResponseBody> updateAuth(@Body RequestBody route,
                                  @Header("token") String token,
                                  @Path("houseHoldId") int houseHoldId);

    //获取房屋列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/list/{roomId}")
    Call<ResponseBody> getAuthList(@Path("roomId") Integer roomId,
                                   @Header("token") String token);

    //提交报事
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/repaironline/save")
    Call<ResponseBody> saveRepaieInfo(@Body RequestBody route,
                                      @Header("token") String token);

    //删除报事记录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @HTTP(method = "DELETE", path = "/api/v2/user/repaironline/delete", hasBody = true)
    Call<ResponseBody> deleteRepaieInfo(@Body RequestBody route,
                                        @Header("token") String token);

    //获取报事记录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/repaironline/list")
    Call<ResponseBody> getRepairInfos(@Header("token") String token,
                                      @Query("limit") String limit,
                                      @Query("page") String page);

    //开门
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/opendoor/remote/{deviceUuid}")
    Call<ResponseBody> openDoor(@Path("deviceUuid") String deviceUuid,
                                @Query("houseHoldId") Integer houseHoldId,
                                @Header("token") String token);

    //开门，返回AdRes
    @Headers(APPKEY_HEAD)
    @GET("/api/v2/user/opendoor/remote/{deviceUuid}")
    Call<AdRes> openDoorNew(@Path("deviceUuid") String deviceUuid,
                            @Query("houseHoldId") Integer houseHoldId);

    //开门动态密码
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/key")
    Call<ResponseBody> opendoorByPassword(@Body RequestBody route,
                                          @Header("token") String token);

    //上传开门日志
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/open/log/upload")
    Call<ResponseBody> uploadOpenDoorLog(@Header("token") String token,
                                         @Body UploadOpenDoorLogReq req);

    //获取钥匙列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/key/ad")
    Call<ResponseBody> getKeyAd(@Query("houseHoldId") Integer houseHoldId,
                                @Header("token") String token);

    //获取开门记录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/doorguard/open/log/list")
    Call<ResponseBody> getOpendoorRecords(@Header("token") String token,
                                          @Query("limit") Integer limit);

    //根据类型获取开门记录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/doorguard/open/log/list")
    Call<ResponseBody> getOpendoorRecords(@Header("token") String token,
                                          @Query("limit") Integer limit,
                                          @Query("openType") Integer openType);

    /**
     * Hits the same open-log endpoint as getOpendoorRecords and adds an "_id" query parameter.
     * With limit 20 and id "abc", the URL ends "?limit=20&_id=abc", because Retrofit appends query
     * parameters in declaration order. A null id drops "_id", and the request then matches the
     * limit-only overload. A null limit is also omitted, since it is a boxed Integer. The overload
     * below inserts openType between limit and "_id" in the same way.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/doorguard/open/log/list")
    Call<ResponseBody> getOpendoorRecordsByid(@Header("token") String token,
                                              @Query("limit") Integer limit, @Query("_id") String id);

    //根据类型获取开门记录
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/doorguard/open/log/list")
    Call<ResponseBody> getOpendoorRecordsByid(@Header("token") String token,
                                              @Query("limit") Integer limit,
                                              @Query("openType") Integer openType, @Query("_id") String id);

    //视频对講
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/call")
    Call<ResponseBody> getVideoConnectInfo(@Body RequestBody route,
                                           @Header("token") String token);

    //设备回复连接成功
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/connected")
    Call<ResponseBody> videoConnected(@Body RequestBody route,
                                      @Header("token") String token);

    //视频通话挂断
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/handoff")
    Call<ResponseBody> videoHandoff(@Body RequestBody route,
                                    @Header("token") String token);

    //视频开门
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/doorguard/open")
    Call<ResponseBody> videoOpendoor(@Body RequestBody route,
                                     @Header("token") String token);

    //呼叫转移
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/household/forwarding/call")
    Call<ResponseBody> callRedirect(@Body RequestBody route,
                                    @Header("token") String token);

    //获取用户信息
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/info")
    Call<ResponseBody> getUserInfo(@Header("token") String token);

    //获取用户扩展信息
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/mall/user/expand/user")
    Call<ResponseBody> getUserExtInfo(@Header("token") String token);

    //修改用户信息
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/info")
    Call<ResponseBody> updateUserInfo(@Body RequestBody route,
                                      @Header("token") String token);

    //上传用户头像
    @Headers(APPKEY_HEAD)
    @Multipart
    @POST("/api/v2/user/upload")
    Call<ResponseBody> uploadUserHead(@Part MultipartBody.Part file,
                                      @Header("token") String token);

    //上传用户头像(base64)
    @Headers(APPKEY_HEAD)
    @Multipart
    @POST("/api/v2/user/upload/base64")
    Call<ResponseBody> uploadUserHeadBase64(@Part MultipartBody.Part file,
                                            @Header("token") String token);

    //获取认证申请列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/apply/list")
    Call<ResponseBody> getApplyList(@Header("token") String token,
                                    @Query("limit") String limit,
                                    @Query("page") String page);

    //获取门禁分享密码
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/doorguard/share/key/{id}")
    Call<ResponseBody> sharePassword(@Path("id") Integer id,
                                     @Query("mobile") String mobile,
                                     @Header("token") String token);

    //获取消息未读数
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/message/unReadCnt")
    Call<ResponseBody> getMessageUnReadCnt(@Header("token") String token);

    //获取消息列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/message/list")
    Call<ResponseBody> getMessageList(@Query("userId") Integer userId,
                                      @Header("token") String token,
                                      @Query("limit") String limit,
                                      @Query("page") String page);

    //获取消息列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/message/list")
    Call<ResponseBody> getMessageList(@Query("userId") Integer userId,
                                      @Query("type") String type,
                                      @Header("token") String token,
                                      @Query("limit") String limit,
                                      @Query("page") String page);

    //获取消息内容
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/message/info/{id}")
    Call<ResponseBody> getMessageDetail(@Path("id") Integer id,
                                        @Header("token") String token);

    //获取用户的通知列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/notice/list")
    Call<ResponseBody> getNoticeList(@Header("token") String token);

    //获取用户的通知列表 根据状态
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/notice/list")
    Call<ResponseBody> getNoticeList(@Query("closeType") Integer closeType,
                                     @Header("token") String token);

    //更新通知列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/household/notice")
    Call<ResponseBody> updateNotice(@Body RequestBody req,
                                    @Header("token") String token);

    //用户反馈
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/feedback/save")
    Call<ResponseBody> saveFeedback(@Body RequestBody req,
                                    @Header("token") String token);

    //上传广告点击
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/upload/ad/ata")
    Call<ResponseBody> reportAd(@Body RequestBody req,
                                @Header("token") String token);

    //中草铺地址
    @Headers(APPKEY_HEAD)
    @GET("/api/v2/user/zhongcaopu/url")
    Call<AppRes<String>> zhongcaopu();

    //续期
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/household/renew")
    Call<ResponseBody> renew(@Query("houseHoldId") Integer houseHoldId,
                             @Header("token") String token);

    //用户注销操作
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/cancelopt")
    Call<AppRes> userCancelOpt(@Body UserCancelReq request);

    //注销状态
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/cancelstate")
    Call<AppRes<Integer>> userCancelState();

    //登记房源
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/api/v2/user/houseresource/save")
    Call<ResponseBody> saveHotHouseResource(@Body RequestBody route,
                                            @Header("token") String token);


    //编辑房源
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/houseresource/update/{id}")
    Call<ResponseBody> updateHotHouseResource(@Path("id") Integer id,
                                              @Body RequestBody route,
                                              @Header("token") String token);

    //删除房源
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @DELETE("/api/v2/user/houseresource/mine/delete/{id}")
    Call<ResponseBody> deleteMineHouseResources(@Header("token") String token,
                                                @Path("id") long resourseId);


    //我的房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/mine/list")
    Call<ResponseBody> getMineHotHouseResources(@Header("token") String token,
                                                @Query("limit") String limit,
                                                @Query("page") String page);

    //主界面获得的角标权限数
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/index/appfunconfig")
    @Deprecated
    Call<AppRes<List<Appconfig>>> appfunconfig(@Body AppFunConfigRequest req);


    //主界面获得的角标权限数
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/index/appConfig")
    Call<AppRes<List<Appconfig>>> appConfig(@Body AppFunConfigRequest req);

    //是否显示认证页面输入身份证
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/household/cardID")
    Call<AppRes<Boolean>> needInputIdCardNo(@Body AppNeedInputIdCardNoRequest req);


    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources(@Query(value = "keyword", encoded = true) String keyword,
                                            @Header("token") String token,
                                            @Query("estateId") String estateId,
                                            @Query("limit") String limit,
                                            @Query("page") String page);


    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET
    Call<ResponseBody> getHotHouseResources(@Url String url, @Header("token") String token);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources1(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("sidx") String sidx);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources2(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("subDay") String subDay);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources3(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("sidx") String sidx,
                                             @Query("subDay") String subDay);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources4(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("type") String type);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources5(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("type") String type,
                                             @Query("sidx") String sidx);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources6(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("type") String type,
                                             @Query("subDay") String subDay);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResources7(@Query(value = "keyword", encoded = true) String keyword,
                                             @Header("token") String token,
                                             @Query("estateId") String estateId,
                                             @Query("limit") String limit,
                                             @Query("page") String page,
                                             @Query("type") String type,
                                             @Query("sidx") String sidx,
                                             @Query("subDay") String subDay);

    //获取热门房源列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/list")
    Call<ResponseBody> getHotHouseResourcesBySort(@Header("token") String token,
                                                  @Query("estateId") String estateId,
                                                  @Query("limit") String limit,
                                                  @Query("order") String order,
                                                  @Query("page") String page,
                                                  @Query("sidx") String sidx,
                                                  @Query("subDay") String subDay,
                                                  @Query("type") String type);


    //获取热门房源详情
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/info/{id}")
    Call<ResponseBody> getHotHouseResourceDetail(@Path("id") Integer id,
                                                 @Header("token") String token);

    //更新热门房源状态
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/api/v2/user/houseresource/update/status/{id}/{status}")
    Call<ResponseBody> updateHouseResourcesStatus(@Header("token") String token,
                                                  @Path("id") long id,
                                                  @Path("status") int status);

    /************************************* 支付模块 *************************************/

    //开户申请
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paymember/applybindbankcard")
    Call<AppRes<BindBankCardApplyResponse>> applybindbankcard(@Body BindBankCardApplyRequest request);

    //开通会员
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paymember/bindbankcard")
    Call<AppRes> bindbankcard(@Body BindBankCardRequest request);

    //开通会员后的结果查询
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paymember/getMemberInfoResult")
    Call<AppRes<AipMemberEntity>> getMemberInfoResult();

    //会员卡解绑
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paymember/unbindBankCard")
    Call<AppRes> unbindBankCard(@Body CardNoRequest req);

    //查询小区会员群信息
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paywallet/queryAipMember")
    Call<AppRes<QueryAipMemberResponse>> queryAipMember(@Query("bizUserId") String bizUserId);

    //钱包用户绑定的会员卡列表
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paymember/listBindBankCard")
    Call<AppRes<List<BankCardEntity>>> listBindBankCard(@Body ListBindBankCardRequest request);


    /**
     * Sends a WithdrawRequest as the JSON body and gets back AppRes<WithdrawResponse>. Like the
     * other typed wallet methods, it has no token parameter, so the declaration itself adds only
     * the static appKey header. Any session credential has to be added by the client setup. A
     * failed HTTP status or a body the converter cannot parse reaches the caller through the
     * Call's error path, not as a WithdrawResponse.
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/money/withdraw")
    Call<AppRes<WithdrawResponse>> withdraw(@Body WithdrawRequest req);

    /**
     * 更新用户头像
     */
    @Headers(APPKEY_HEAD)
    @Multipart
    @POST("/api/v2/user/upload/face")
    Call<AppRes<String>> uploadFace(@Part MultipartBody.Part file);

    /**
     * 对钱包进行设置密码
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paywallet/setPayPwd")
    Call<AppRes<String>> setPayPwd();

    /**
     * 修改支付密码
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paywallet/updatePayPwd")
    Call<AppRes<String>> updatePayPwd();

    /**
     * 重置支付密码
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paywallet/resetPayPwd")
    Call<AppRes<String>> resetPayPwd();

    /**
     * 查询通联账户
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/queryBalance")
    Call<AppRes<BalanceResponse>> queryBalance();

    /**
     * 申请支付
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/paywallet/consumeApply")
    Call<AppRes<PrepayResponse>> consumeApply(@Body ConsumeApplyPayRequest request);

    /**
     * 支付确认
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/tlPayOk")
    @Deprecated
    Call<AppRes<Integer>> payOk(@Body AppPayOkRequest request);


    /**
     * 确认支付申请
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/payment/quickpay/payconfirm")
    @Deprecated
    Call<AppRes<PayConfirmResponse>> payconfirm(@Body PayConfirmRequest request);


    /**
     * 解绑申请
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/payment/quickpay/unbindapply")
    @Deprecated
    Call<AppRes> unbindapply(@Body UnbindApplyRequest request);


    /**
     * 签约确认
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/payment/quickpay/confirmagree")
    @Deprecated
    Call<AppRes> confirmagree(@Body ConfirmAgreeRequest request);


    /**
     * 签约申请
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/payment/quickpay/agreeapply")
    @Deprecated
    Call<AppRes<AgreeApplyResponse>> agreeapply(@Body AgreeApplyRequest request);


    /**
     * 我的签约列表
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/payment/quickpay/myagreelist")
    @Deprecated
    Call<AppRes<List<Bankcard>>> myagreelist(@Body MyAgreeListRequest request);

    /**
     * 我的钱包余额列表
     */
    @GET("/api/v2/user/money/list")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getBalance(@Header("token") String token, @Query("limit") String limit,
                                  @Query("page") String page);

    /**
     * 认证分享活动列表
     */
    @POST("/acme-sharing-app/sharingApp/home/queryActivityList")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<QueryActivityListResponse>>> shareActivityList(@Body ShareActivityListRequest request);

    /**
     * 分享活动列表
     */
    @POST("/acme-sharing-app/sharingApp/home/queryParticipationRecord")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<QueryParticipationRecordResponse>>> shareActivityRecord(@Body AppPageReq request);

    /**
     * 认证分享活动详情
     */
    @POST("/acme-sharing-app/sharingApp/home/queryActivityShareDetail")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<QueryActivityShareDetailResponse>>> shareActivityDetail(@Body ShareActivityListRequest request);


    /**
     * 认证分享详情
     */
    @GET("/acme-sharing-app/sharingApp/home/queryAssistDetail")
    @Headers(APPKEY_HEAD)
    Call<AppRes<QueryAssistDetailResponse>> queryAssistDetail();


    /**
     * 认证分享历史记录
     */
    @POST("/acme-sharing-app/sharingApp/home/queryDirectAssistDetail")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<QueryDirectAssistDetailResponse>>> queryDirectAssistDetail(@Body QueryDirectAssistDetailRequest request);

    /********************* 钱包相关接口 **********************/
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/mall/user/pay-info/password/salt")
    Call<ResponseBody> getPayPasswordSalt(@Header("token") String token);

    /**
     * 设置支付密码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @POST("/mall/user/pay-info/password")
    Call<ResponseBody> setPayPassword(@Header("token") String token,
                                      @Query("captcha") String captcha,
                                      @Query("md5PwdWithSlat") String md5PwdWithSlat);

    /**
     * 获取短信验证码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT(value = "/mall/user/pay-info/password/captcha")
    Call<ResponseBody> requestPayPasswordCaptcha(@Header("token") String token);

    /**
     * 未支付账单统计
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertyFeeBill/unpaidPropertyFeeBillSummary")
    Call<AppRes<AppUnpaidPropertyFeeBillSummaryResponse>> unpaidPropertyFeeBillSummary(@Body AppUnpaidPropertyFeeBillSummaryRequest request);

    /**
     * 领取红包
     */
    @Headers(APPKEY_HEAD)
    @POST("/mall/app/shopRedPackage/receiveRedPackage")
    Call<AppRes> receiveRedPackage(@Body ReceiveRedPackageRequest req);

    /**
     * 查询特价商品
     */
    @GET("/mall/goods/specialoffer")
    @Headers(APPKEY_HEAD)
    Call<AppRes<Page<Goods>>> querySpecialOffer(@QueryMap Map<String, Object> body);

    /**
     * 查询物业费账单明细
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertyFeeBill/list")
    Call<AppRes<AppPage<PropertyFeeBillDetail>>> propertyFeeBillList(@Body AppPagePropertyFeeBillReq request);

    /**
     * 创建支付物业费订单
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertyFeeBill/createyPropertyFeeBillOrder")
    Call<AppRes<String>> propertyFeeCreateBillOrder(@Body AppCreatePropertyFeeBillOrderRequest request);

    /**
     * 创建预付支付物业费订单
     */
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertyFeeBill/createyPropertyFeeBillPrepayOrder")
    Call<AppRes<String>> propertyFeeCreatePrepayOrder(@Body AppCreatePropertyFeeBillPrepayOrderRequest request);

    /**
     * 物业费账单申请支付
     */
    @POST("/api/v2/user/propertyFeeBill/prepayPropertyFeeOrder")
    @Headers(APPKEY_HEAD)
    Call<AppRes<PrepayResponse>> propertyFeePrepay(@Body AppPropertyFeeOrderPrepayRequest request);

    /**
     * 查询小区的物业费参数配置
     */
    @GET("/api/v2/user/propertyFeeBill/estateParam/{houseHoldId}")
    @Headers(APPKEY_HEAD)
    Call<AppRes<EstateParam>> queryEstateParam(@Path("houseHoldId") Long houseHoldId);

    /**
     * Puts the goods id straight into the path, so an id of 42 requests "/mall/goods/42". The
     * parameter is a primitive long, so the path segment is always filled and can never be null.
     * The response comes back as a raw ResponseBody, which the caller must parse and close. The
     * token header is omitted from the request when null is passed.
     */
    @GET("/mall/goods/{id}")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getGoodsDetail(@Header("token") String token, @Path("id") long id);

    /**
     * Looks up delivery tracking for one mall order by passing orderNo as a query parameter, for
     * example "/mall/app/order/express?orderNo=A1". A null orderNo leaves the parameter off, so
     * the server receives no order key at all. By contrast, orderDetail carries the order key in
     * the path, where Retrofit rejects a null value before anything is sent.
     */
    @GET("/mall/app/order/express")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> expressInfo(@Header("token") String token, @Query("orderNo") String orderNo);

    /**
     * 根据订单KEY查询订单信息
     */
    @GET("/mall/app/order/{orderNo}")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> orderDetail(@Header("token") String token, @Path("orderNo") String orderNo);

    /**
     * 获取我的订单列表
     */
    @GET("/mall/app/order")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getMyOrderList(@Header("token") String token, @Query("orderStatus") int orderStatus,
                                      @Query("limit") String limit, @Query("page") String page);

    /**
     * 创建订单
     */
    @PUT("/mall/app/order")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> createOrder(@Header("token") String token, @Body CreateOrderReq createOrderReq);

    /**
     * 快捷支付申请
     */
    @Deprecated
    @POST("/api/v2/user/payment/quickpay/payapply")
    @Headers(APPKEY_HEAD)
    Call<AppRes> payapply(@Body PayApplyRequest request);


    /**
     * 添加至购物车
     */
    @PUT("/mall/user/trolley")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> trolleyAdd(@Header("token") String token, @Body TrolleyAddReq req);

    /**
     * 取消订单
     */
    @POST("/mall/app/order/cancel")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> cancelOrder(@Header("token") String token, @Body CommonOrderReq req);

    /**
     * 微信支付完成通知
     */
    @Deprecated
    @POST("/mall/app/order/wxPayOk")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> wxPayOk(@Header("token") String token, @Query("orderNo") String orderNo);

    /**
     * 预支付订单请求
     */
    @Headers(APPKEY_HEAD)
    @POST("/mall/app/order/prepayOrder")
    Call<AppRes<MallPrepayOrderResponse>> prepayOrder(@Body PrepayOrderReq prepayOrderReq);

    /**
     * 根据订单KEY确认收货
     */
    @POST("/mall/app/order/confirmReceipt")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> confirmReceipt(@Header("token") String token, @Body CommonOrderReq req);

    /**
     * 获取购物车内的商品
     */
    @GET("/mall/user/trolley")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getTrolleyGoods(@Header("token") String token);

    /**
     * 获取购物车内商品的总数
     */
    @GET("/mall/user/trolley/item-count")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getTrolleyGoodsCount(@Header("token") String token);

    /**
     * 删除购物车内商品
     */
    @HTTP(method = "DELETE", path = "/mall/user/trolley", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> deleteTrolleyGoods(@Header("token") String token, @Body List<Long> goodsIds);

    /**
     * 获取地址列表
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/mall/user/address")
    Call<ResponseBody> getAddress(@Header("token") String token, @Query("limit") String limit, @Query("page") String page);

    /**
     * 删除地址
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @DELETE("/mall/user/address/{id}")
    Call<ResponseBody> deleteAddress(@Header("token") String token, @Path("id") int id);

    /**
     * 更新地址
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/user/address")
    Call<ResponseBody> updateAddress(@Header("token") String token, @Body AddressUpdateReq body);

    /**
     * Fetches the province and city areas for which property listings exist. It takes only the
     * token header, with no paging or parent filter, so the full set comes back in one raw
     * ResponseBody. Compare getAllProvinceCity below, which reads a different path and pages its
     * results.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/houseresource/exist/areas")
    Call<ResponseBody> getExistProvinceCity(@Header("token") String token);

    /**
     * Pages through every province and city area for listings. The limit and page arguments are
     * Strings and go into the query as written, so "20" and "1" give "?limit=20&page=1". Null for
     * either one removes that parameter, and the server's defaults then apply.
     */
    @GET("/api/v2/user/houseresource/all/areas")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getAllProvinceCity(@Header("token") String token, @Query("limit") String limit, @Query("page") String page);


    /**
     * Has the same path as the overload above, plus a parentId query that comes before limit and
     * page. With parentId "5", limit "20" and page "1", the query is
     * "?parentId=5&limit=20&page=1". Passing null as parentId omits it, and the request then
     * matches the overload without a parent.
     */
    @GET("/api/v2/user/houseresource/all/areas")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getAllProvinceCity(@Header("token") String token, @Query("parentId") String parentId,
                                          @Query("limit") String limit, @Query("page") String page);


    /**
     * Pages the city list from the "existcity" endpoint, using the same String limit and page
     * query arguments as the area lookups above. It has its own path and is not a filter on the
     * listing area endpoints. The result is a raw ResponseBody for the caller to parse, and a null
     * token leaves the token header out.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/existcity")
    Call<ResponseBody> getCityList(@Header("token") String token, @Query("limit") String limit, @Query("page") String page);



    /******************************** 停车卡相关 ***********************************/

    //添加停车卡
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/parkCard/add")
    Call<AppRes> addParkCard(@Body AppParkCardAddRequest req);

    //列出添加的停车卡
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/parkCard/list")
    Call<AppRes<List<ParkCard>>> listParkCard(@Body AppParkCardRequest req);

    //删除添加的停车卡
    @Headers(APPKEY_HEAD)
    @DELETE("/api/v2/user/parkCard/delete/{id}")
    Call<AppRes> deleteParkCard(@Path("id") Long id);

    //停车费账单创建支付申请
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/parkCard/prepayParkCardOrder")
    Call<AppRes<PrepayResponse>> prepayParkCardOrder(@Body AppParkCardOrderPrepayRequest req);

    //停车费账单创建支付订单
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/parkCard/createOrder")
    Call<AppRes<String>> createParkCardOrder(@Body AppCreateParkCardOrderRequest req);

    /********************************** 物业设备呼叫 *******************************/
    //物业设备呼叫
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertydevice/call")
    Call<AppRes<PropertyDeviceCallResponse>> propertyDeviceCall(@Body PropertyDeviceCallRequest req);

    //物业设备设备通话接通
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertydevice/connected")
    Call<AppRes> propertyDeviceCallConnected(@Body PropertyDeviceCallConnectedRequest req);

    //物业设备通话挂断
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertydevice/handup")
    Call<AppRes> propertyDeviceCallHangup(@Body PropertyDeviceCallConnectedRequest req);


    //物业设备通话挂断
    @Headers(APPKEY_HEAD)
    @POST("/api/v2/user/propertydevice/handup")
    Call<AppRes> propertyDeviceCallHangup2(@Body PropertyDeviceCallConnectedRequest req);

    //删除好物推荐
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @DELETE("/mall/bbs/post/{postId}")
    Call<ResponseBody> deletePost(@Header("token") String token, @Path("postId") long postId
            , @Query("estateId") long estateId);

    /**
     * 根据版块tag获取
     */
    @GET("/mall/bbs/board")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getNeighboarTopicBoard(@Header("token") String token, @Query("boardSign") int boardSign,
                                              @Query("limit") String limit, @Query("page") String page);

    /**
     * 我的社区贴主题列表
     */
    @GET("/mall/bbs/post/own")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getMyNeighboarTopicPost(@Header("token") String token, @Query("boardSign") int boardSign,
                                               @Query("limit") String limit, @Query("page") String page);


    /**
     * 主版块的帖子
     */
    @GET("/mall/bbs/board/{boardId}/post")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getNeighboarTopicBoardPost(@Header("token") String token, @Path("boardId") long boardId,
                                                  @Query("estateId") long estateId,
                                                  @Query("limit") String limit, @Query("page") String page);

    /**
     * 获取帖子内容
     */
    @GET("/mall/bbs/post/{postId}")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getNeighboarTopicPostContent(@Header("token") String token, @Path("postId") long postId);

    /**
     * 获取帖子楼层列表
     */
    @GET("/mall/bbs/post/{postId}/floors")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getNeighboarTopicPostFloors(@Header("token") String token, @Path("postId") long postId,
                                                   @Query("limit") String limit, @Query("page") String page);

    /**
     * 回复帖子
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/bbs/floor")
    Call<ResponseBody> postFloor(@Header("token") String token, @Body PostFloorReq postFloorReq);

    /**
     * 举报帖子
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/bbs/post/report")
    Call<ResponseBody> reportPost(@Header("token") String token, @Body ReportPostReq reportPostReq);

    /**
     * 根据id 删除我的帖子
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @DELETE("/mall/bbs/post")
    Call<ResponseBody> deleteMyPost(@Header("token") String token, @Query("postId") long postId);

    /**
     * 上架接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/bbs/post")
    Call<ResponseBody> sendPost(@Header("token") String token, @Body PostReq postReq);

    /**
     * 上架商品接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/bbs/goods")
    Call<ResponseBody> sendPostGoods(@Header("token") String token, @Body PostGoodReq postReq);

    /**
     * 获取帖子内的商品列表
     */
    @GET("/mall/bbs/post/{postId}/goods")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getPostGoodList(@Header("token") String token, @Path("postId") long postId,
                                       @Query("limit") String limit, @Query("page") String page);

    /**
     * 删除帖子内的商品
     */
    @HTTP(method = "DELETE", path = "/mall/bbs/goods", hasBody = true)
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> deletePostGoods(@Header("token") String token, @Body PostGoodReq postReq);

    /**
     * 通用红包
     */
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/redpacket/{id}")
    Call<ResponseBody> getRedPacket(@Path("id") String id, @Header("token") String token);

    /**
     * 获取商店类别
     */
    @GET("/mall/app/shop/category")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getShopCategory(@Header("token") String token);

    /**
     * 获取商店商品列表
     */
    @GET("/mall/shop/{shopId}/goodsquery")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getShopGoods(@Header("token") String token, @Path("shopId") long shopId, @QueryMap Map<String, Object> queryOptions);

    /**
     * 获取商店首页
     */
    @GET("/mall/app/shop/{shopId}/portal")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getShopHome(@Header("token") String token, @Path("shopId") long shopId);

    /**
     * 获取商店列表
     */
    @GET("/mall/app/shop/estate/{estateId}/list")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> getShopListByEstate(@Header("token") String token, @Path("estateId") long estateId, @QueryMap Map<String, Object> queryOptions);

    /**
     * 设置商店地址
     */
    @PUT("/mall/app/shop/located")
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    Call<ResponseBody> shopLocated(@Header("token") String token, @Body ShopLocatedReq body);

    /**
     * 获取上传token
     */
    @GET("/mall/app/upload/token")
    @Headers(APPKEY_HEAD)
    Call<ResponseBody> getUploadToken(@Header("token") String token, @Query("fileName") String fileName,
                                      @Query("type") String type);

    //获取小区管理员联系方式
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/api/v2/user/estate/manager/list/{estateId}")
    Call<ResponseBody> getServiceContact(@Path("estateId") Long estateId,
                                         @Header("token") String token);


    /*********************************** 积分相关得接口******************************************/
    //积分列表
    @POST("/api/v2/user/listIntegral")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<PropertyAmountUseLog>>> listIntegral(@Body PropertyAmountPageRequest req);

    //返现列表
    @POST("/api/v2/user/listRebateIntegral")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<PropertyAmountLog>>> listRebateIntegral(@Body PropertyAmountPageRequest req);

    //停车卡消费记录
    @POST("/api/v2/user/parkCard/payLogList")
    @Headers(APPKEY_HEAD)
    Call<AppRes<AppPage<ParkCardPayLog>>> parkCardPayLogList(@Body PageParkCardPayLogRequest req);

    /********************************** 通联支付得接口 ***********************************/
    //请求支付
    @Headers("appKey: YOUR_APP_KEY")
    @POST("/api/v2/user/paywallet/payByBackSMS")
    Call<AppRes<String>> payByBackSMS(@Body PayByBackSMSRequest req);

    /********************************** 物业缴费账单相关得接口 ***********************************/
    //查询每日配账记录
    @Headers("appKey: YOUR_APP_KEY")
    @POST("/api/v2/user/propertydailyrecord/list")
    Call<AppRes<Page<PropertyDailyRecordEntity>>> queryPropertyDailyRecordList(@Body AppPropertyDailyRecordPageRequest req);

    //查询每日配账记录详情
    @Headers("appKey: YOUR_APP_KEY")
    @POST("/api/v2/user/propertydailyrecord/detail")
    Call<AppRes<PropertyDailyRecordEntity>> queryPropertyDailyRecordDetail(@Body AppPropertyDailyRecordDetailRequest req);

    //查询现金红包领取记录
    @Headers("appKey: YOUR_APP_KEY")
    @POST("/mall/app/shopRedPackage/queryReceiveRedPackage")
    Call<AppRes<ReceiveRedPackageEntity>> queryReceiveRedPackage(@Body QueryReceiveRedPackageRequest req);

    //查询通行证列表
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @GET("/mall/pass/pass")
    Call<ResponseBody> getPass(@Header("token") String token,
                               @Query("limit") String limit, @Query("page") String page);

    //申请通行证
    @Headers({"Content-Type: application/json", "Accept: application/json", APPKEY_HEAD})
    @PUT("/mall/pass/pass")
    Call<ResponseBody> requestPass(@Header("token") String token,@Body CreatePassReq req,@Query("estateId") long estateId,
                                 @Query("houseHoldId") long houseHoldId);
}
