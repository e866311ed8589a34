/*
 * Serializable holder for a title and a type string plus a list of groups, with all three non-null
 * on creation.
 */
package com.veltera.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupClassify implements Serializable {
    public String title = "";
    public String type = "";
    public List<GroupInfoEntity> groupList = new ArrayList<>();

}
