/*
 * Response wrapper whose single data field holds the notice text, optional link, display flags and
 * a start and end time window. getData returns null when no data was set.
 */
package com.sp.sdk.entity;

/**
 * 公告
 */
public class Notice {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an outer Notice.
     */
    public static class DataBean {
        private int status; // 1显示
        private int type; // 1跑马灯,2弹窗
        private String notice;
        private String link;
        private long start_time;
        private long end_time;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
