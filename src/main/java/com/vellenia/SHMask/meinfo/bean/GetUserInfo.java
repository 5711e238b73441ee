package com.vellenia.SHMask.meinfo.bean;

import com.vellenia.SHMask.bean.http.BaseBeanArrary;

/**
 * The answer of clientUser/getSelfInfo.
 */
public class GetUserInfo extends BaseBeanArrary<UserInfoBean> {
}
