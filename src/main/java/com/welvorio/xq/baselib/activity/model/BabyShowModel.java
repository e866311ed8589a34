/*
 * One page of baby show videos: data.data is the page's list of videos.
 */
package com.welvorio.xq.baselib.activity.model;

import com.welvorio.xq.baselib.base.BaseModel;

import java.util.List;

/**
 * The video list sits two levels down, reached by getData().getData(), and either level stays null
 * when it was never set.
 */
public class BabyShowModel extends BaseModel {
    private BabyShowModelPageData data;

    public BabyShowModelPageData getData() {
        return data;
    }

    public static class BabyShowModelPageData {
        private List<BabyShowModelPageDataInfo> data;

        public List<BabyShowModelPageDataInfo> getData() {
            return data;
        }

        public static class BabyShowModelPageDataInfo {
            /**
             * id : 3
             * icon : http://.../cover.png
             * videoName : 宝宝的舞蹈
             * videoUrl : http://.../video.mp4
             */

            private int id;
            /**
             * Following the sample above, icon holds a cover image address and videoUrl the video
             * file's address.
             */
            private String icon;
            private String videoName;
            private String videoUrl;

            /**
             * id is an int, such as 3 in the sample above.
             */
            public int getId() {
                return id;
            }

            public String getIcon() {
                return icon;
            }

            public String getVideoName() {
                return videoName;
            }

            public String getVideoUrl() {
                return videoUrl;
            }
        }
    }
}
