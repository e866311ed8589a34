package com.veltera.baseim.manager;

import com.veltera.baseim.BaseApplication;
import com.veltera.baseim.screen.UserDao;
import com.veltera.baseim.screen.UserTableDao;

/**
 * The store's user tables that are used without a screen's Context: the blacklist (users whose messages are dropped).
 */
public class DBManager {

    private static final DBManager instance = new DBManager();

    public static DBManager getInstance() {
        return instance;
    }

    public UserDao getBlacklist() {
        return new UserTableDao(BaseApplication.getInstance(), "blacklist");
    }
}
