/*
 * A row of an index-bar list. getTarget is the text it is filed under; IndexBar turns its first
 * character into the index letter (its pinyin initial for a Chinese character) and stores it as the
 * row's tag, which SuspensionDecoration shows as the section header.
 */
package com.welvorio.xq.baselib.view.IndexBar.bean;

public abstract class BaseIndexPinyinBean {

    private String baseIndexTag;

    public abstract String getTarget();

    /**
     * Rows answering false keep their place at the top of the list and get no letter.
     */
    public boolean isNeedToPinyin() {
        return true;
    }

    public boolean isShowSuspension() {
        return true;
    }

    public String getSuspensionTag() {
        return baseIndexTag;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
