/*
 * Holds the three text fields of a parameter command and joins them into the command body.
 */
package com.vellenia.SHMask.bean;

public class DataContent {
    private String mode;
    private String gearPosition;
    private String duration;

    public DataContent(String mode, String gearPosition, String duration) {
        this.mode = mode;
        this.gearPosition = gearPosition;
        this.duration = duration;
    }

    @Override

    public String toString() {
        // Joins the fields with no separators in mode, gear, duration order, e.g. F4, 0003 and
        // 001E give F40003001E; a null field appears as null.
        return mode  + gearPosition + duration ;
    }


    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getGearPosition() {
        return gearPosition;
    }

    public void setGearPosition(String gearPosition) {
        this.gearPosition = gearPosition;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
