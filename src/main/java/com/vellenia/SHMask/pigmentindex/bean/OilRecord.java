/*
 * Read-only holder for the last water and oil measure and the growth rate of each. Its status is
 * an int, so it does not extend BaseBeanArrary, whose status is a String.
 */
package com.vellenia.SHMask.pigmentindex.bean;

/**
 * The answer of facialMask/getLast; its status is a number. The growth rates are signed texts
 * such as "-12.5%".
 */
public class OilRecord {
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * A separate class from the beauty and skincare DataBean classes despite the shared name.
     */
    public static class DataBean {
        private LastBean last;
        private String waterGrowthRate;
        private String oilrGrowthRate;

        public LastBean getLast() {
            return last;
        }

        public String getWaterGrowthRate() {
            return waterGrowthRate;
        }

        public String getOilrGrowthRate() {
            return oilrGrowthRate;
        }
    }

    public static class LastBean {
        /**
         * Both values stay 0.0 until they are set.
         */
        private double water;
        private double oil;

        public double getWater() {
            return water;
        }

        public double getOil() {
            return oil;
        }
    }
}
