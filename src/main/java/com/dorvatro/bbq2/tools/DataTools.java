package com.dorvatro.bbq2.tools;

public class DataTools {

    /**
     * Address of the thermometer chosen in DeviceListActivity, for this process.
     */
    public static String hAddress;
}
