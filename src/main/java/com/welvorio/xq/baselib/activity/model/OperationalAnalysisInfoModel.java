/*
 * Details of one statistic for a month range: the classes with the best results (Top5) and the
 * school's percentage month by month (Years).
 */
package com.welvorio.xq.baselib.activity.model;

import com.google.gson.annotations.SerializedName;
import com.welvorio.xq.baselib.base.BaseModel;

import java.util.List;

public class OperationalAnalysisInfoModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Top5Bean> Top5;
        private List<YearsBean> Years;

        public List<Top5Bean> getTop5() {
            return Top5;
        }

        public List<YearsBean> getYears() {
            return Years;
        }

        public static class Top5Bean {
            /**
             * class : 大一班
             * result : 85.5
             */

            @SerializedName("class")
            private String classX;
            private float result;

            public String getClassX() {
                return classX;
            }

            public float getResult() {
                return result;
            }
        }

        public static class YearsBean {
            /**
             * monthName : 3月
             * percent : 72.5
             */

            private String monthName;
            private float percent;

            public String getMonthName() {
                return monthName;
            }

            public float getPercent() {
                return percent;
            }
        }
    }
}
