// Stand-in for citypickerview 2.1.1 (com.lljjcoder), written from the app's calls only.
package com.lljjcoder.citywheel;

import android.content.Context;

/**
 * What a CityPickerView shows: its title, which levels it asks for, and the province and city that
 * start out chosen.
 */
public class CityConfig {

    public enum CityInfoType {
        BASE
    }

    public enum WheelType {
        /** Province, then city. */
        PRO_CITY
    }

    final Context context;
    final String title;
    final String province;
    final String city;
    final CityInfoType cityInfoType;
    final WheelType wheelType;

    private CityConfig(Builder builder) {
        context = builder.context;
        title = builder.title;
        province = builder.province;
        city = builder.city;
        cityInfoType = builder.cityInfoType;
        wheelType = builder.wheelType;
    }

    /**
     * The text size, colour, wheel, background and padding options are taken and not used: the
     * picker here is a plain list dialog with the platform's look.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String province;
        private String city;
        private CityInfoType cityInfoType = CityInfoType.BASE;
        private WheelType wheelType = WheelType.PRO_CITY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder textSize(int textSize) {
            return this;
        }

        public Builder titleTextColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            return this;
        }

        public Builder cancelTextColor(String color) {
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder showBackground(boolean show) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder itemPadding(int padding) {
            return this;
        }

        public Builder setCityInfoType(CityInfoType type) {
            this.cityInfoType = type;
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            this.wheelType = type;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
