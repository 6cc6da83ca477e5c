/*
 * Carries two kinds of data in one class. The first is a food's name, its doneness labels in type
 * and temperatures in temps, plus a separate Fahrenheit int per doneness. The second is a probe's
 * food record, with its food name, type and temperature bounds held as strings. Most fields have
 * only setters here, and all accessors are plain reads and writes with no checks.
 */
package com.dorvatro.bbq2.pojo;

/**
 * A food with its doneness labels and Fahrenheit targets, and the per-probe food record shown by
 * the screens.
 */
public class Meat {

    private String name;

    private int well_Done_F;

    private int medium_F;

    private int mediumRare_F;

    private int rare_F;

    private String[] type;

    private int[] temps;

    private String foodName;

    private String foodType;

    /**
     * The record's bounds are kept as text, unlike the int doneness targets.
     */
    private String maxTemp;

    private String minTemp;

    private String BBQMinTemp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWell_Done_F(int well_Done_F) {
        this.well_Done_F = well_Done_F;
    }

    public void setMedium_F(int medium_F) {
        this.medium_F = medium_F;
    }

    public void setMediumRare_F(int mediumRare_F) {
        this.mediumRare_F = mediumRare_F;
    }

    public void setRare_F(int rare_F) {
        this.rare_F = rare_F;
    }

    public String[] getType() {
        return type;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getType.
     */
    public void setType(String[] type) {
        this.type = type;
    }

    public int[] getTemps() {
        return temps;
    }

    public void setTemps(int[] temps) {
        this.temps = temps;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public void setBBQMinTemp(String BBQMinTemp) {
        this.BBQMinTemp = BBQMinTemp;
    }
}
