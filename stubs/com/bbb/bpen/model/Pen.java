/*
 * Stand-in for the BiBi pen SDK (com.bbb.bpen, not on Maven Central): a pen seen or connected.
 */
package com.bbb.bpen.model;

public class Pen {
    private final String name;
    private final String address;

    public Pen(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
