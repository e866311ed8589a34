/*
 * Holds the response the chart screen is built from, plus helpers that turn it into chart points.
 * DataBean holds six lists: two monthly percent series and four lists of per-class results. Its
 * Entry and BarEntry getters place each item at x = its list index, with percent or result as y.
 * The activity's axis formatters use that same index to look up month and class labels. The
 * getters walk the lists directly, so the lists must be non-null.
 */
package com.welvorio.xq.baselib.activity;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.annotations.SerializedName;
import com.welvorio.xq.baselib.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AppUsageRecordModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ParentsYearsBean> ParentsYears;
        private List<BottomBean> ParentsTop5;
        private List<BottomBean> ParentsHighTop5;
        private List<TeacherYearsBean> TeacherYears;
        private List<BottomBean> TeacherTop5;
        private List<BottomBean> TeacherHighTop5;

        /**
         * x is the index and y the result, so results 85 and 70 yield (0,85) and (1,70), kept in
         * the order received.
         */
        public List<BarEntry> getTeacherBarEntryTop5() {
            List<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < TeacherTop5.size(); i++) {
                barEntries.add(new BarEntry(i, TeacherTop5.get(i).getResult()));
            }
            return barEntries;
        }

        /**
         * Same as getTeacherBarEntryTop5, over TeacherHighTop5.
         */
        public List<BarEntry> getTeacherBarEntryHighTop5() {
            List<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < TeacherHighTop5.size(); i++) {
                barEntries.add(new BarEntry(i, TeacherHighTop5.get(i).getResult()));
            }
            return barEntries;
        }

        /*
         * 获取家长排名Top5条形数据
         * */
        public List<BarEntry> getParentsBarEntryHighTop5() {
            List<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < ParentsHighTop5.size(); i++) {
                barEntries.add(new BarEntry(i, ParentsHighTop5.get(i).getResult()));
            }
            return barEntries;
        }

        /*
         * 选择排序
         * */
        public List<BottomBean> selectSort(List<BottomBean> array) {
            // Sorts in place by ascending result and returns the same list. Each time a smaller
            // result appears at j it is swapped into position i, so i always holds the smallest
            // seen so far; equal results are not swapped. For 3,1,2 the list becomes 1,3,2 after
            // i=0 and 1,2,3 after i=1.
            for (int i = 0; i < array.size(); i++) {
                BottomBean min = array.get(i);
                for (int j = i; j < array.size(); j++) {
                    if (array.get(j).getResult() < min.getResult()) {
                        min = array.get(j);
                        BottomBean tmp = array.get(i);
                        array.set(i, min);
                        array.set(j, tmp);
                    }
                }
            }
            return array;
        }

        /*
         * 获取家长排名Top5条形数据
         * */
        public List<BarEntry> getParentsBarEntryTop5() {
            List<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < ParentsTop5.size(); i++) {
                barEntries.add(new BarEntry(i, ParentsTop5.get(i).getResult()));
            }
            return barEntries;
        }

        public List<ParentsYearsBean> getParentsYears() {
            return ParentsYears;
        }

        public void setParentsYears(List<ParentsYearsBean> ParentsYears) {
            this.ParentsYears = ParentsYears;
        }

        public List<BottomBean> getParentsTop5() {
            return ParentsTop5;
        }

        public void setParentsTop5(List<BottomBean> ParentsTop5) {
            this.ParentsTop5 = ParentsTop5;
        }

        public List<BottomBean> getParentsHighTop5() {
            return ParentsHighTop5;
        }

        public void setParentsHighTop5(List<BottomBean> ParentsHighTop5) {
            this.ParentsHighTop5 = ParentsHighTop5;
        }

        public List<TeacherYearsBean> getTeacherYears() {
            return TeacherYears;
        }

        public void setTeacherYears(List<TeacherYearsBean> TeacherYears) {
            this.TeacherYears = TeacherYears;
        }

        public List<BottomBean> getTeacherTop5() {
            return TeacherTop5;
        }

        public void setTeacherTop5(List<BottomBean> TeacherTop5) {
            this.TeacherTop5 = TeacherTop5;
        }

        public List<BottomBean> getTeacherHighTop5() {
            return TeacherHighTop5;
        }

        public void setTeacherHighTop5(List<BottomBean> TeacherHighTop5) {
            this.TeacherHighTop5 = TeacherHighTop5;
        }

        /*
         * 获取家长xyData
         * */
        public List<Entry> getEntryParentsYears() {
            List<Entry> entries = new ArrayList<>();
            // x is the list index, not the month; when labels are drawn the month is read back
            // from ParentsYears at that index.
            for (int i = 0; i < ParentsYears.size(); i++) {
                entries.add(new Entry(i, ParentsYears.get(i).getPercent()));
            }
            return entries;
        }

        /*
         * 获取老师XyData
         * */
        public List<Entry> getEntryTeacherYears() {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < TeacherYears.size(); i++) {
                // Indexed like the parents' series; TeacherYears' own month values do not affect
                // x.
                entries.add(new Entry(i, TeacherYears.get(i).getPercent()));
            }
            return entries;
        }

        public static class ParentsYearsBean {
            /**
             * month : 9
             * id : 9
             * percent : 90
             */

            private int month;
            private int id;
            /**
             * The y value for the line charts; PercentFormatter in the activity adds the percent
             * sign when the value is shown.
             */
            private int percent;

            /**
             * Places a point by calendar month instead of by index, so month 9 gives x = 8.
             */
            private Entry getEntry() {
                return new Entry(month - 1, percent);
            }

            public int getMonth() {
                return month;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getPercent() {
                return percent;
            }

            public void setPercent(int percent) {
                this.percent = percent;
            }

            @Override
            public String toString() {
                return "ParentsYearsBean{" +
                        "month=" + month +
                        ", id=" + id +
                        ", percent=" + percent +
                        '}';
            }
        }

        /**
         * One ranked class: classX labels a bar and result sets its height, which is also the key
         * selectSort orders by.
         */
        public static class BottomBean {
            /**
             * id : 3
             * class : 一班
             * result : 85
             */

            private int id;
            /**
             * class is a Java keyword, so the JSON key "class" is mapped onto classX.
             */
            @SerializedName("class")
            private String classX;
            private int result;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getClassX() {
                return classX;
            }

            public void setClassX(String classX) {
                this.classX = classX;
            }

            public int getResult() {
                return result;
            }

            public void setResult(int result) {
                this.result = result;
            }
        }

        public static class TeacherYearsBean {
            /**
             * month : 9
             * id : 9
             * percent : 90
             */

            private int month;
            private int id;
            private int percent;

            public int getMonth() {
                return month;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getPercent() {
                return percent;
            }

            public void setPercent(int percent) {
                this.percent = percent;
            }

            /**
             * Same month-based placement as ParentsYearsBean.getEntry, unlike the index-based list
             * getters.
             */
            public Entry getEntry() {
                return new Entry(month - 1, percent);
            }

            @Override
            public String toString() {
                return "TeacherYearsBean{" +
                        "month=" + month +
                        ", id=" + id +
                        ", percent=" + percent +
                        '}';
            }
        }
    }
}
