/*
 * Declares the app's HTTP API as a Retrofit interface: each method becomes one request to a path
 * relative to the adapter's endpoint, and Retrofit builds the implementation. All calls are
 * asynchronous. Each returns void and delivers the parsed response, or the error, to the Callback
 * passed as its last argument. Most calls identify the user by passing a token query parameter
 * received at login. Data then flows from the caller's arguments into the URL, and back as the
 * bean type named in the callback.
 */
package com.dorrinex.android.kidswatch.server;

import com.dorrinex.android.kidswatch.server.bean.CallLimitResponse;
import com.dorrinex.android.kidswatch.server.bean.CheckSysmsgResponse;
import com.dorrinex.android.kidswatch.server.bean.LoadSysmsgResponse;
import com.dorrinex.android.kidswatch.server.bean.LoginResponse;
import com.dorrinex.android.kidswatch.server.bean.UpdateResponse;
import com.dorrinex.android.kidswatch.server.bean.VoidResponse;
import com.dorrinex.android.kidswatch.server.bean.WatchAddress;
import com.dorrinex.android.kidswatch.server.bean.checkWatchUrlResponse;
import com.dorrinex.android.kidswatch.server.bean.createGroupIdResponse;
import com.dorrinex.android.kidswatch.server.bean.getContactsResponse;
import com.dorrinex.android.kidswatch.server.bean.getDetaiVersionDetailResponse;
import com.dorrinex.android.kidswatch.server.bean.getLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.server.bean.getNotificationsResponse;
import com.dorrinex.android.kidswatch.server.bean.getOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.server.bean.getQueryCostMessageResponse;
import com.dorrinex.android.kidswatch.server.bean.getSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.server.bean.getSuperSavingPowerInfoResponse;
import com.dorrinex.android.kidswatch.server.bean.getVerifyCodeResponse;
import com.dorrinex.android.kidswatch.server.bean.getWatchAddressResponse;
import com.dorrinex.android.kidswatch.server.bean.getWatchCommuRecordResponse;
import com.dorrinex.android.kidswatch.server.bean.getWatchInfoResponse;
import com.dorrinex.android.kidswatch.server.bean.joinMyWatchResponse;
import com.dorrinex.android.kidswatch.server.bean.registerResponse;
import com.dorrinex.android.kidswatch.server.bean.registerResponse2;
import com.dorrinex.android.kidswatch.server.bean.setLestDisturbResponse;
import com.dorrinex.android.kidswatch.server.bean.setOpenWatchTimerResponse;
import com.dorrinex.android.kidswatch.server.bean.setPasswordResponse;
import com.dorrinex.android.kidswatch.server.bean.updateSuperPowerModeResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface NetWorkService {
	/**
	 * Used as the query key on nearly every authenticated call and as the multipart part name in
	 * updateImage. Because it is a compile-time constant, it can appear inside the annotations,
	 * and changing it renames that parameter on all of those requests at once.
	 */
	String TOKEN = "token";
	/**
	 * Names the multipart part that carries the uploaded file in updateImage; the server reads the
	 * image under this name.
	 */
	String IMAGE = "image";
	/**
	 * updateUserInfo and updateWatchInfo write their key literally as "nickName", with different
	 * capitalisation, so changing this constant does not change those requests.
	 */
	String NICKNAME = "nickname";
	/**
	 * Shared query key for the avatar value in updateUserInfo, addMyWatch and updateWatchInfo, so
	 * renaming it changes all three requests together.
	 */
	String AVATAR = "avatar";
	String DEVICE_INFO = "deviceinfo";
	String LIMIT = "limit";

	/**
	 * 登录
	 */
	@POST("/user/login")
	void login(@Query("mobile") String mobile, @Query("password") String password, Callback<LoginResponse> callback);
	
	/**
	 * 外籍登录  （无认证码）
	 */
	@POST("/user/loginWithForeigner")
	void loginWithForeigner(@Query("mobile") String mobile, @Query("password") String password,
			@Query("language") String language, Callback<LoginResponse> callback);

	/**
	 * 申请注册验证码
	 */
	@POST("/user/getRegisterVerifyCode")
	void getRegisterVerifyCode(@Query("mobile") String mobile, Callback<getVerifyCodeResponse> callback);

	/**
	 * 申请找回密码验证码
	 */
	@POST("/user/getVerifyCode")
	void getVerifyCode(@Query("mobile") String mobile, Callback<getVerifyCodeResponse> callback);

	/**
	 * 注册
	 */
	@POST("/user/register")
	void register(@Query("mobile") String mobile, @Query("verifyCode") String verifyCode,
				  Callback<registerResponse> callback);
	
	/**
	 * 注册(无认证码)
	 */
	@POST("/user/register2")
	void register2(@Query("mobile") String mobile, Callback<registerResponse2> callback);

    /**
     * 注册并设置密码
     */
    @POST("/user/registerAndSetPass")
    void registerAndSetPass(@Query("mobile") String mobile, @Query("password") String password,
                  @Query("verifyCode") String verifyCode, Callback<registerResponse> callback);
    
    /**
     * 外籍注册
     */
    @POST("/user/registerWithForeigner")
    void registerWithForeigner(@Query("mobile") String mobile, @Query("password") String password,
    		@Query("question1") String question1, @Query("answer1") String answer1,
    		@Query("question2") String question2, @Query("answer2") String answer2,
    		Callback<registerResponse2> callback);

    /**
     * 注册用户
     */
    @POST("/user/registUwhereImUser")
    void registUwhereImUser(@Query("mobile") String mobile, @Query("password") String password,
                            @Query("repassword") String repassword, @Query("verifyCode") String verifyCode,
                            Callback<setPasswordResponse> callback);

    /**
     * 设置密码
     */
    @POST("/user/setPassword")
    void setPassword(@Query("mobile") String mobile, @Query("password") String password,
                     @Query("repassword") String repassword, Callback<setPasswordResponse> callback);

    /**
     * 重置密码
     */
    @POST("/user/resetPassword")
    void resetPassword(@Query("mobile") String mobile, @Query("verifyCode") String verifyCode,
					   @Query("password") String password, @Query("repassword") String repassword, 
					   Callback<setPasswordResponse> callback);
    /**
     * 外籍重置密码
     */
    @POST("/user/resetPasswordWithForeigner")
    void resetPasswordWithForeigner(@Query("mobile") String mobile,
									@Query("password") String password, @Query("repassword") String repassword,
									@Query("question1") String question1, @Query("answer1") String answer1,
									@Query("question2") String question2, @Query("answer2") String answer2,
									Callback<registerResponse2> callback);
    
    /**
     * 更新密码
     */
    @POST("/user/updatePassword")
    void updatePassword(@Query("token") String token, @Query("oldPassword") String oldPassword,
					   @Query("password") String password, @Query("repassword") String repassword, 
					   Callback<VoidResponse> callback);

    /**
     * 检查更新
     */
    @GET("/user/checkupdate")
    void checkupdate(Callback<UpdateResponse> callback);

    /**
     * 更新用户信息
     */
    @POST("/user/updateUserInfo")
    void updateUserInfo(@Query(TOKEN) String token, @Query("nickName") String nickName,
                        @Query(AVATAR) String avatar, @Query("address") String address,
                        @Query("email") String email, Callback<VoidResponse> callback);

    /**
     * 获取一个环信群组Id
     */
    @POST("/user/createGroupId")
    void createGroupId(@Query(TOKEN) String token, @Query("watchId") long watchId,
                       Callback<createGroupIdResponse> callback);

    /**
     * 检查手表地址是否合法
     */
    @POST("/watch/checkWatchUrl")
    void checkWatchUrl(@Query(TOKEN) String token,
                       @Query("watchUrl") String watchUrl,
                       Callback<checkWatchUrlResponse> callback);

    /**
     * 创建手表
     */
    @POST("/watch/addMyWatch")
    void addMyWatch(@Query(TOKEN) String token, @Query("watchUrl") String watchUrl, @Query("watchName") String watchName,
					@Query(AVATAR) String avatar, @Query("mobile") String mobile, @Query("verifyCode") String verifyCode,
					Callback<getMyWatchesResponse> callback);

    /**
     * 绑定已有手表
     */
    @POST("/watch/bindMyWatch")
    void bindMyWatch(@Query(TOKEN) String token, @Query("watchUrl") String watchUrl, @Query("mobile") String mobile,
					 Callback<joinMyWatchResponse> callback);

    /**
     * 请求从另一个家长那儿绑定手表
     */
    @POST("/watch/requestBindWatch")
    void requestBindWatch(@Query(TOKEN) String token, @Query("watchId") long watchId,
                          Callback<VoidResponse> callback);

    /**
     * 管理员响应绑定请求
     */
    @POST("/watch/adminResponseBindRequest")
    void adminResponseBindRequest(@Query(TOKEN) String token, @Query("requestId") long requestId,
                                  @Query("watchId") long watchId, @Query("isAgree") Boolean isAgree,
                                  Callback<VoidResponse> callback);

    /**
     * 下发查找手表指令
     */
    @POST("/watch/sendFndWatch")
    void sendFndWatch(@Query(TOKEN) String token, @Query("watchId") long watchId,
                      Callback<VoidResponse> callback);

    /**
     * 下发监听手表指令
     */
    @POST("/watch/monitorWatch")
    void monitorWatch(@Query(TOKEN) String token, @Query("watchId") long watchId,
                      @Query("monitorType") int monitorType,
                      Callback<VoidResponse> callback);

    /**
     * 下发让手表对讲指令
     */
    @POST("/watch/sendVoiceWatch")
    void sendVoiceWatch(@Query(TOKEN) String token, @Query("watchId") long watchId,
                        @Query("fileKey") String fileKey, @Query("shareSecret") String shareSecret,
                        Callback<VoidResponse> callback);

    /**
     * 查询监听手表指令
     */
    @POST("/watch/getWatchCommuRecord")
    void getWatchCommuRecord(@Query(TOKEN) String token, @Query("watchId") long watchId,
                             @Query("commuType") Integer commuType, @Query("pageNo") int pageNo,
                             @Query("pageSize") int pageSize, Callback<getWatchCommuRecordResponse> callback);

    /**
     * 删除监听手表指令
     */
    @POST("/watch/delWatchCommuRecord")
    void delWatchCommuRecord(@Query(TOKEN) String token, @Query("watchId") long watchId,
                             @Query("commuType") Integer commuType,
                             Callback<VoidResponse> callback);

    /**
     * 删除监听手表指令
     */
    @POST("/watch/delWatchCommuRecord")
    void delWatchCommuRecord(@Query(TOKEN) String token, @Query("watchId") long watchId,
                             @Query("commuType") int commuType,
                             Callback<getQueryCostMessageResponse> callback);


    /**
     * 获取详细版本
     */
    @POST("/watch/getWatchVersionDetail")
    void getWatchVersionDetail(@Query(TOKEN) String token, @Query("serialNum") String serialNum,
							   Callback<getDetaiVersionDetailResponse> callback);

    /**
     * 解绑手表
     */
    @POST("/watch/unbindWatch")
    void unbindWatch(@Query(TOKEN) String token, @Query("id") long id, @Query("newAdminId") long newAdminId,
                     Callback<VoidResponse> callback);

    /**
     * 设定活动范围
     */
    @POST("/watch/setWatchSafeArea")
    void setWatchSafeArea(@Query(TOKEN) String token, @Query("watchId") long watchId,
                          @Query("longitude") double longitude, @Query("latitude") double latitude,
                          @Query("radius") float radius,
                          Callback<VoidResponse> callback);

    /**
     * 删除活动范围
     */
    @POST("/watch/delWatchSafeArea")
    void delWatchSafeArea(@Query(TOKEN) String token, @Query("watchId") long watchId,
                          Callback<VoidResponse> callback);

    /**
     * 获取手表轨迹
     */
    @POST("/watch/getWatchAddress")
    void getWatchAddress(@Query(TOKEN) String token, @Query("watchId") long watchId,
                         @Query("startTime") long startTime, @Query("endTime") long endTime,
                         @Query("pageNo") int pageNo, @Query("pageSize") int pageSize,
                         Callback<getWatchAddressResponse> callback);

    /**
     * 获取手表最后位置
     */
    @POST("/watch/getWatchLastAddress")
    void getWatchLastAddress(@Query(TOKEN) String token, @Query("watchId") long watchId,
                             Callback<WatchAddress> callback);
    /**
     * 上传头像
     */
    @Multipart
    @POST("/file/upload")
    void updateImage(@Part(IMAGE) TypedFile image,
                     @Part(TOKEN) TypedString token,
                     Callback<VoidResponse> callback);


    /**
     * 更新手表信息
     */
    @POST("/watch/updateWatchInfo")
    void updateWatchInfo(@Query(TOKEN) String token, @Query("watchId") long watchId, @Query("id") long id,
                         @Query("nickName") String nickName, @Query(AVATAR) String avatar,
                         Callback<VoidResponse> callback);

    /**
     * 更新手表号码
     */
    @POST("/watch/updateWatchMobile")
    void updateWatchMobile(@Query(TOKEN) String token, @Query("watchId") long watchId, @Query("id") long id,
                           @Query("verifyCode") String verifyCode, @Query("mobile") String mobile,
                           Callback<VoidResponse> callback);

    /**
     * 获取手表信息
     */
    @POST("/watch/getWatchInfo")
    void getWatchInfo(@Query(TOKEN) String token, @Query("version") String version,
                      Callback<getWatchInfoResponse> callback);

    /**
     * 获取我的手表
     */
    @POST("/watch/getMyWatches")
    void getMyWatches(@Query(TOKEN) String token, Callback<getMyWatchesResponse> callback);

    /**
     * 获取免打扰设定
     */
    @POST("/watch/getLestDisturb")
    void getLestDisturb(@Query(TOKEN) String token, @Query("watchId") long watchId,
                        Callback<getLestDisturbResponse> callback);

    /**
     * 添加免打扰
     */
    @POST("/watch/setLestDisturb")
    void setLestDisturb(@Query(TOKEN) String token, @Query("watchId") long watchId,
                        @Query("lestDisturbHour") String timeSetting,
                        Callback<setLestDisturbResponse> callback);

    /**
     * 删除免打扰
     */
    @POST("/watch/deleteLestDisturb")
    void deleteLestDisturb(@Query(TOKEN) String token, @Query("id") int id,
                           Callback<setLestDisturbResponse> callback);

    /**
     * 获取关机定时设定
     */
    @POST("/watch/getOpenWatchTimer")
    void getOpenWatchTimer(@Query(TOKEN) String token, @Query("watchId") long watchId,
                           Callback<getOpenWatchTimerResponse> callback);

    /**
     * 设置关机定时
     */
    @POST("/watch/setOpenWatchTimer")
    void setOpenWatchTimer(@Query(TOKEN) String token, @Query("watchId") long watchId,
                           @Query("enable") boolean enable, @Query("setting") String timeSetting,
                           Callback<setOpenWatchTimerResponse> callback);

    /**
     * 设置定时开关机
     */
    @POST("/watch/setSavingPower")
    void setSavingPower(@Query(TOKEN) String token, @Query("watchId") long watchId,
						@Query("savingMode") String savingMode, @Query("openTimeStart") String openTimeStart,
						@Query("openTimeEnd") String openTimeEnd, @Query("intervalTime") int intervalTime,
                           Callback<VoidResponse> callback);

    /**
     * 查看定时开关机
     */
    @POST("/watch/getSavingPowerInfo")
    void getSavingPowerInfo(@Query(TOKEN) String token, @Query("watchId") long watchId,
							Callback<getSavingPowerInfoResponse> callback);
    
    /**
     * 设置超级省电模式
     */
    @POST("/watch/updateSuperPowerModeResponse")
    void updateSuperPowerModeResponse(@Query(TOKEN) String token, @Query("watchId") long watchId,
                           @Query("deepMode") int deepMode,
                           Callback<updateSuperPowerModeResponse> callback);
    
    /**
     * 查看超级省电模式
     */
    @POST("/watch/getSuperSavingPowerInfo")
    void getSuperSavingPowerInfo(@Query(TOKEN) String token, @Query("watchId") long watchId,
                          Callback<getSuperSavingPowerInfoResponse> callback);
    
    /**
     * 上传手机日志
     */
    @POST("/user/uploadLog")
    void uploadLog(@Query(TOKEN) String token, @Query("appVersion") String appVersion,
    		@Query("osVersion") String osVersion, @Query("umengChannel") String umengChannel,
    		@Query("modelName") String modelName,
    		Callback<VoidResponse> callback);
    
    /**
     * 查看话费、流量
     */
    @POST("/watch/queryWatchBalance")
    void getQueryWatchCost(@Query(TOKEN) String token, @Query("watchId") long watchId,
						   @Query("balanceType") int balanceType,
						   Callback<getQueryCostMessageResponse> callback);
    /**
     * 查询通话白名单
     */
    @POST("/watch/getCallLimit")
	void getCallLimit(@Query("watchId") String watchId, @Query(TOKEN) String token,
					  Callback<CallLimitResponse> callback);
    /**
     * 更新通话白名单设置
     */
    @POST("/watch/updateCallLimit")
	void setUpdateCallLimit(@Query("watchId") String watchId, @Query(TOKEN) String token,
							@Query("config") int config,
							Callback<VoidResponse> callback);

    /**
     * 获取通讯录
     */
    @POST("/watch/contact/getContacts")
	void getContacts(@Query(TOKEN) String token, @Query("watchId") long watchId,
					 Callback<getContactsResponse> callback);
    
    /**
     * 添加联系人
     */
    @POST("/watch/contact/addContact")
	void addContact(@Query(TOKEN) String token, @Query("watchId") long watchId,
					@Query("appMobile") String appMobile, @Query("appNickName") String appNickName,
					@Query("appAvatar") String appAvatar, @Query("shortcut") String shortcut,
					@Query("receive_sos") boolean receive_sos,
					Callback<VoidResponse> callback);
    
    /**
     * 更新联系人
     */
    @POST("/watch/contact/updateContact")
	void updateContact(@Query(TOKEN) String token, @Query("id") long id, @Query("watchId") long watchId,
					   @Query("appMobile") String appMobile, @Query("appNickName") String appNickName,
					   @Query("appAvatar") String appAvatar, @Query("shortcut") String shortcut,
					   @Query("receive_sos") boolean receive_sos,
					   Callback<VoidResponse> callback);
    
    /**
     * 删除联系人
     */
    @POST("/watch/contact/deleteContact")
	void deleteContact(@Query(TOKEN) String token, @Query("id") long id,
					   @Query("isForce") boolean isForce, Callback<VoidResponse> callback);
    /**
     * 通知消息
     */
    @POST("/notification/getNotifications")
    void getNotifications(
            @Query(TOKEN) String token,
            @Query("status") Integer status,
            @Query("pageNo") int pageNo,
            @Query("pageSize") int pageSize,
            Callback<getNotificationsResponse> callback);

    /**
     * The ids go in a single query value, so deleting several notifications means joining them
     * into one string before the call; the separator the server expects is not set here. On
     * success the callback receives a VoidResponse, which carries no data beyond the call's
     * outcome, so the caller has to refresh its own list. The token is required as on the other
     * notification calls.
     */
    @POST("/notification/delNotifications")
    void delNotifications(@Query(TOKEN) String token, @Query("ids") String ids, Callback<VoidResponse> callback);

    /**
     * 系统消息
     */
    @GET("/user/loadNewSysmsg")
    void loadNewSysmsg(Callback<LoadSysmsgResponse> callback);

    /**
     * Sent as a GET with no token, so it doesn't depend on a login. count is a primitive int and
     * is therefore always in the URL, never omitted. It parses into the same LoadSysmsgResponse as
     * loadNewSysmsg, so one handler can serve both results.
     */
    @GET("/user/loadAllSysmsg")
    void loadAllSysmsg(@Query("count") int count, Callback<LoadSysmsgResponse> callback);

    /**
     * A GET without a token whose int type parameter is always sent; the meaning of each type
     * value is left to the server, and the result parses into CheckSysmsgResponse.
     */
    @GET("/user/checkSysmsg")
    void checkSysmsg(@Query("type") int type, Callback<CheckSysmsgResponse> callback);
    
}
