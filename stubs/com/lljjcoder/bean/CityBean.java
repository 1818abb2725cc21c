// Stand-in for citypickerview 2.1.1 (com.lljjcoder), written from the app's calls only.
package com.lljjcoder.bean;

public class CityBean {

    private final String mName;

    public CityBean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
