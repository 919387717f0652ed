package com.dradatro.android.friends.model.data.communication;

/**
 * Paging of a request: page[size] and page[number].
 */
public class Page {

    public Integer size;
    public Integer number;

    public void setSize(int size) {
        this.size = size;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
