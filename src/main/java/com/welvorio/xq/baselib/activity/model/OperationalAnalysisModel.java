/*
 * The school's operational figures for a month range: one entry per statistic, with its name, its
 * type (used to ask for the details) and its percentage.
 */
package com.welvorio.xq.baselib.activity.model;

import com.welvorio.xq.baselib.base.BaseModel;

import java.util.List;

public class OperationalAnalysisModel extends BaseModel {
    private List<OperationalAnalysisData> data;

    public List<OperationalAnalysisData> getData() {
        return data;
    }

    public static class OperationalAnalysisData {
        /**
         * name : 家长端使用率
         * type : 1
         * result : 72.5
         */

        private String name;
        private int type;
        private float result;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public float getResult() {
            return result;
        }
    }
}
