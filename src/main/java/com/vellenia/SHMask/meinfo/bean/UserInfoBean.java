/*
 * Holds one user's profile fields, with getters and a few setters, and a nested holder for the
 * extra JSON text.
 */
package com.vellenia.SHMask.meinfo.bean;

/**
 * A user as the server keeps it; sex is 0 for 女 and 1 for 男.
 */
public class UserInfoBean {
    private String id;
    private String username;
    private String autograph;
    private String portrait;
    private String phone;
    /**
     * Starts at 0 until it is set, which by the class rule reads as 女.
     */
    private int sex;
    /**
     * Has a setter but no getter in this class.
     */
    private int productId;
    /**
     * Null until set, so callers must check it before calling getExtJson.
     */
    private ClientUserInfoBean clientUserInfo;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAutograph() {
        return autograph;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public ClientUserInfoBean getClientUserInfo() {
        return clientUserInfo;
    }

    public void setClientUserInfo(ClientUserInfoBean clientUserInfo) {
        this.clientUserInfo = clientUserInfo;
    }

    /**
     * extJson is a JSON text with skin and birthday.
     */
    public static class ClientUserInfoBean {
        private String extJson;

        /**
         * Returns the raw JSON text; reading skin or birthday from it means parsing it.
         */
        public String getExtJson() {
            return extJson;
        }

        public void setExtJson(String extJson) {
            this.extJson = extJson;
        }
    }
}
