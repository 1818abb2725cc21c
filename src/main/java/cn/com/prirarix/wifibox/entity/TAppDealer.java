/*
 * Bean for one dealer entry: name, address, business manager, bmTel and distance, bound by
 * property name through the setters and getters.
 */
package cn.com.prirarix.wifibox.entity;

/**
 * A dealer as the server lists it (parsed with fastjson).
 */
public class TAppDealer {

    private String name;
    private String address;
    private String businessManager;
    private String bmTel;
    /**
     * Boxed, so an entry with no distance leaves it null; unboxing a null here into a double
     * throws NullPointerException.
     */
    private Double distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessManager() {
        return businessManager;
    }

    public void setBusinessManager(String businessManager) {
        this.businessManager = businessManager;
    }

    public String getBmTel() {
        return bmTel;
    }

    public void setBmTel(String bmTel) {
        this.bmTel = bmTel;
    }

    /**
     * May return null, as the field is boxed; compare or sort with a null check.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
