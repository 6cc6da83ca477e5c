/*
 * A plain holder filled for each scanned thermometer. Its strings stay null and its ints 0 until
 * set, and the setters store values unchecked.
 */
package com.dorvatro.bbq2.pojo;

/**
 * One thermometer in the scan list.
 */
public class DeviceInfo {

    private String name;

    private String address;

    /**
     * Signal strength as the scan reported it, stored unchanged.
     */
    private int rssi;

    private int bondState;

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

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }
}
