package com.dorvatro.bbq2.adapter;

/**
 * The items of a wheel, from an array.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        return items[index].toString();
    }
}
