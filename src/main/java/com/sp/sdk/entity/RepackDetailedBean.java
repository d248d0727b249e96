/*
 * Read-only holder for a status code and a list of detail entries, each with a title, a money
 * amount kept as text and a time value. With no setters, the fields keep their defaults unless
 * filled reflectively, as Gson does.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 红包明细
 */
public class RepackDetailedBean {

    private int status;
    private List<DetailBean> detail;

    public int getStatus() {
        return status;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * 明细条目, 由明细列表显示
     */
    public static class DetailBean {
        private String title;
        private String money;
        private long time; // 秒

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public long getTime() {
            return time;
        }
    }
}
