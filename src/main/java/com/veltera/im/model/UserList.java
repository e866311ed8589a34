package com.veltera.im.model;

import java.util.List;

/**
 * The answer of user/getSimpleUserList, read with Gson: the users asked for, each with name and avatar.
 */
public class UserList {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
