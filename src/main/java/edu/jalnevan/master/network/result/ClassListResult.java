package edu.jalnevan.master.network.result;

import java.io.Serializable;

/**
 * The class a lesson is held for, as sent in the login reply.
 */
public class ClassListResult implements Serializable {
    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
