/*
 * Holds one contact row for an index-bar list: a name, an avatar and a top flag, which start as
 * the DEFAULT_STRING sentinel, the same sentinel and false. The setters return this so calls can
 * chain. The three overridden BaseIndexPinyinBean hooks take their answers from these fields.
 */
package com.welvorio.xq.baselib.activity.model;

import com.welvorio.xq.baselib.data.SystemParameterConfiguration;
import com.welvorio.xq.baselib.view.IndexBar.bean.BaseIndexPinyinBean;

public class ContactsModel extends BaseIndexPinyinBean {

    private String name = SystemParameterConfiguration.DEFAULT_STRING;
    private String avatar = SystemParameterConfiguration.DEFAULT_STRING;
    private boolean isTop = false;


    public ContactsModel() {
    }

    public ContactsModel(String name) {
        this.name = name;
    }

    public ContactsModel(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public ContactsModel(String name, String avatar, boolean isTop) {
        this.name = name;
        this.avatar = avatar;
        this.isTop = isTop;
    }

    public String getName() {
        return name;
    }

    public ContactsModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public ContactsModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public ContactsModel setTop(boolean top) {
        isTop = top;
        return this;
    }

    @Override
    public boolean isNeedToPinyin() {
        // A top contact answers false here and in isShowSuspension, so only non-top contacts ask
        // for pinyin conversion and a suspension header. getTarget hands the name to the base
        // class as the text to index.
        return !isTop;
    }

    @Override
    public boolean isShowSuspension() {
        return !isTop;
    }

    @Override
    public String getTarget() {
        return name;
    }


}
