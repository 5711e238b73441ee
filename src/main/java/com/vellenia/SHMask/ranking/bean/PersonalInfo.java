/*
 * Plain holder for one user's ranking line, with a getter and a setter for each field.
 */
package com.vellenia.SHMask.ranking.bean;

/**
 * The logged-in user's own line above the ranking.
 */
public class PersonalInfo {
    private String headImage;
    /**
     * Points, rank and likes are kept as text, unlike the int tops of a ranking RecordsBean, so
     * any arithmetic on them needs parsing first.
     */
    private String integrals;
    private String rank;
    private String tops;
    private String username;

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getIntegrals() {
        return integrals;
    }

    public void setIntegrals(String integrals) {
        this.integrals = integrals;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTops() {
        return tops;
    }

    public void setTops(String tops) {
        this.tops = tops;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
