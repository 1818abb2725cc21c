// Stand-in for citypickerview 2.1.1 (com.lljjcoder), written from the app's calls only.
package com.lljjcoder.bean;

/**
 * A district. The province/city picker chooses none, so it reports null for it.
 */
public class DistrictBean {
}
