// Stand-in for citypickerview 2.1.1 (com.lljjcoder), written from the app's calls only.
package com.lljjcoder.bean;

public class ProvinceBean {

    private final String mName;

    public ProvinceBean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
