/*
 * Fetches the current user's profile through UserRepository, stores it in UserData on success and
 * forwards the result to an optional callback. A null reply or a non-zero code is turned into a
 * CommonRes for onFail, which uses code 500 and a fixed message when no reply exists.
 */
package com.smart.community.net;

import com.smart.community.data.UserData;
import com.smart.community.net.entity.UserInfo;
import com.smart.community.net.res.CommonRes;
import com.smart.community.net.res.UserInfoRes;

/**
 * 公用任务
 */
public class CommonTask {

    public interface RequestUserInfoCallBack {
        void onSuccess(UserInfo userInfo);

        void onFail(CommonRes commonRes);
    }

    // 请求用户信息
    public static void requestUserInfo() {
        // With no callback, the call only refreshes the user info stored in UserData.
        requestUserInfo(null);
    }

    // 请求用户信息
    public static void requestUserInfo(RequestUserInfoCallBack callBack) {
        // 获取用户信息
        UserRepository userRepository = new UserRepository();
        userRepository.getUserInfo(new ResponseCallback<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes res) {
                if (res != null && res.code == 0){
                    // Stored before the callback runs, so the callback already sees the updated
                    // UserData.
                    UserData.getInstance().setUserInfo(res.info, true);

                    if (callBack != null){
                        callBack.onSuccess(res.info);
                    }
                }else {
                    if (callBack != null){
                        CommonRes commonRes = new CommonRes();
                        if (res != null){
                            commonRes.code = res.code;
                            commonRes.msg = res.msg;
                        }else {
                            // A null reply becomes code 500 with the fixed message.
                            commonRes.code = 500;
                            commonRes.msg = "未知错误";
                        }
                        callBack.onFail(commonRes);
                    }
                }
            }

            @Override
            public void onFail(CommonRes data) {
                if (callBack != null){
                    // The failure object from the repository is forwarded unchanged.
                    callBack.onFail(data);
                }
            }
        });
    }
}
