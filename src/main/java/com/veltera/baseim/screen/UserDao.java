package com.veltera.baseim.screen;

import java.util.List;

/**
 * A table of (user, friend) pairs: a per-friend setting is on while its pair is present.
 */
public interface UserDao {

    void insertThread(User user);

    void deleteThread(String uid, String otherId);

    List<User> queryThread(String uid, String otherId);
}
