package com.veltera.baseim.screen;

/**
 * One row of a per-friend setting table: the user and the friend it is set for.
 */
public class User {

    public String uid;
    public String otherId;

    public User(String uid, String otherId) {
        this.uid = uid;
        this.otherId = otherId;
    }
}
