package com.vellenia.SHMask.ranking.bean;

import com.vellenia.SHMask.meinfo.bean.UserInfoBean;

/**
 * One ranking row: the user's points and likes, whether this user liked them, and the user
 * (user for name and portrait, userInfo for the id a like is sent to).
 */
public class RecordsBean {
    private String integrals;
    private int tops;
    private boolean toped;
    private UserInfoBean user;
    private UserInfoBean userInfo;

    public String getIntegrals() {
        return integrals;
    }

    public int getTops() {
        return tops;
    }

    public void setTops(int tops) {
        this.tops = tops;
    }

    public boolean isToped() {
        return toped;
    }

    public void setToped(boolean toped) {
        this.toped = toped;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}
