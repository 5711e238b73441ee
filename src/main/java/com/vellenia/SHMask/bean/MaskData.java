/*
 * Builds a device command string: a fixed AAA2 prefix, a tag, a six-character content field and a
 * fixed FF suffix. setContentStr must be called before getSendCmd, otherwise the text null is
 * appended in place of the content.
 */
package com.vellenia.SHMask.bean;

import com.vellenia.blelibrary.utils.StringHexUtils;

public class MaskData {
    private String topString = "AAA2";
    private String tagString;
    private String contentStr;
    private String endString = "FF";

    public MaskData(String tagString) {
        this.tagString = tagString;
    }

    /**
     * 拿到指令
     *
     */
    public String getSendCmd() {
        return new StringBuffer(topString).
                append(tagString).
                append(contentStr).
                append(endString).
                toString();
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
        int length = this.contentStr.length();
        // Right-pads with 0 to six characters, e.g. 02 becomes 020000; longer content is kept
        // whole, and null throws.
        if (this.contentStr.length() < 6) {
            for (int i = 0; i < 6 - length; i++) {
                this.contentStr += "0";
            }
        }
    }

    private String CRC8(byte[] pushDatas) {
        // Bitwise right-shifting CRC-8 with polynomial 0x8C and start value 0, returned as text
        // left-padded to two characters.
        int crc = 0x00;
        for (int pos = 0; pos < pushDatas.length; pos++) {
            crc = pushDatas[pos] & 0xff ^ crc;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x01) != 0 ? (crc >> 1) ^ 0x8c : (crc >> 1);
            }
        }
        String temp = StringHexUtils.ten2Sixteen(crc);
        return "" + (temp.length() < 2 ? ("0" + temp) : temp);
    }
}
