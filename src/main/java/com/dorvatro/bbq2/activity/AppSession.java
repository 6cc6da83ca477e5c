/*
 * Keeps one process-wide AppSession, created eagerly in a static field and reached through
 * getInstance, so every screen that calls it reads and writes the same battery, version, unit and
 * food-record values. Its accessors are plain field reads and writes with no synchronization, and
 * each setter simply replaces the stored value.
 */
package com.dorvatro.bbq2.activity;

import com.dorvatro.bbq2.pojo.Meat;

import java.util.HashMap;
import java.util.Map;

/**
 * What the screens share for this process: the thermometer's battery and versions, the unit and
 * the probes' food records.
 */
public class AppSession {

    private static final AppSession instance = new AppSession();

    /**
     * 0 until the thermometer reports its level.
     */
    private int battery;

    /**
     * Null until the thermometer reports them.
     */
    private String firmwareVersion;

    private String bluetoothVersion;

    /**
     * True means Fahrenheit. It starts true and changes only through setF.
     */
    private boolean isF = true;

    private Meat probe0;

    private String name;

    /**
     * Food records keyed "p1", "p2".
     */
    private final Map<String, Meat> meatMap = new HashMap<String, Meat>();

    private String probeTemp1;

    private String probeTemp2;

    private String probeTemp3;

    private String probeTemp4;

    /**
     * Private, so the object held by instance is the only AppSession.
     */
    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    public boolean isF() {
        return isF;
    }

    public void setF(boolean isF) {
        this.isF = isF;
    }

    public void setProbe0(Meat probe0) {
        this.probe0 = probe0;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the map field itself, not a copy, so a caller's put or remove changes the records
     * every screen sees.
     */
    public Map<String, Meat> getMeatMap() {
        return meatMap;
    }

    public void setProbeTemp1(String probeTemp1) {
        this.probeTemp1 = probeTemp1;
    }

    public void setProbeTemp2(String probeTemp2) {
        this.probeTemp2 = probeTemp2;
    }

    public void setProbeTemp3(String probeTemp3) {
        this.probeTemp3 = probeTemp3;
    }

    public void setProbeTemp4(String probeTemp4) {
        this.probeTemp4 = probeTemp4;
    }
}
