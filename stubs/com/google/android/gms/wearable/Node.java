// Stand-in for Google Play services' Wearable Node: a connected device.
package com.google.android.gms.wearable;

public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
