/*
 * A plain data holder: a status string and a nested DataBean, each with a no-argument constructor
 * and setters, so it can be filled field by field.
 */
package com.zentatro.zn.certificate.entity;

/**
 * description 检查更新接口返回的数据
 */

public class UpdateInfo {

    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the version details. A field missing from the source keeps its Java default: 0 for
     * versionCode, false for forced, and null for the strings.
     */
    public static class DataBean {
        /**
         * A plain int, comparable with AppUtils.getAppVersionCode, which returns -1 when its
         * package lookup fails.
         */
        private int versionCode;
        private String versionName;
        private String path;
        private String announcement;
        private boolean forced;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getAnnouncement() {
            return announcement;
        }

        public void setAnnouncement(String announcement) {
            this.announcement = announcement;
        }

        public boolean isForced() {
            return forced;
        }

        public void setForced(boolean forced) {
            this.forced = forced;
        }
    }
}
