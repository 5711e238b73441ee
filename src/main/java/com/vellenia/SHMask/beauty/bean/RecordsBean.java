/*
 * Plain serializable holder for one record's fields, with a getter and setter per field and no
 * other logic. BeautyHolder reads its html, htmlId, seeNum, topNum and toped values to fill a row
 * and to build the intent it launches.
 */
package com.vellenia.SHMask.beauty.bean;

import java.io.Serializable;

public class RecordsBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds, as long as the
     * value stays unchanged when fields are edited.
     */
    private static final long serialVersionUID = 7551807200356925475L;

    private String id;
    private String createTime;
    private String updateTime;
    private boolean del;
    private String userId;
    private String productId;
    private String tipsTypeId;
    /**
     * Sent to HtmlActivity under the "HtmlId" extra key.
     */
    private String htmlId;
    private int puted;
    /**
     * title and htmlDesc are typed Object, so any value is accepted. BeautyHolder reads the title
     * and description from the nested HtmlBean instead.
     */
    private Object title;
    private Object htmlDesc;
    /**
     * Both counts default to 0, so a row shows "0" when they were never set.
     */
    private int seeNum = 0;
    private int topNum = 0;
    /**
     * Selects between the two heart icons in BeautyHolder and is also passed on as the "toped"
     * extra.
     */
    private boolean toped;
    /**
     * Must be set before BeautyHolder.bindHolder runs, because its cover URL, title, content URL
     * and description are read there without a null check.
     */
    private HtmlBean html;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTipsTypeId() {
        return tipsTypeId;
    }

    public void setTipsTypeId(String tipsTypeId) {
        this.tipsTypeId = tipsTypeId;
    }

    public String getHtmlId() {
        return htmlId;
    }

    public void setHtmlId(String htmlId) {
        this.htmlId = htmlId;
    }

    public int getPuted() {
        return puted;
    }

    public void setPuted(int puted) {
        this.puted = puted;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public Object getHtmlDesc() {
        return htmlDesc;
    }

    public void setHtmlDesc(Object htmlDesc) {
        this.htmlDesc = htmlDesc;
    }

    public int getSeeNum() {
        return seeNum;
    }

    public void setSeeNum(int seeNum) {
        this.seeNum = seeNum;
    }

    public int getTopNum() {
        return topNum;
    }

    public void setTopNum(int topNum) {
        this.topNum = topNum;
    }

    public boolean isToped() {
        return toped;
    }

    public void setToped(boolean toped) {
        this.toped = toped;
    }

    public HtmlBean getHtml() {
        return html;
    }

    public void setHtml(HtmlBean html) {
        this.html = html;
    }
}
