// Stand-in for the update library com.vector.update_app (no registry serves it): what the check found.
package com.vector.update_app;

public class UpdateAppBean {

    private String update;
    private String apkFileUrl;
    private String newVersion;
    private String updateLog;
    private String updateDefDialogTitle;
    private boolean constraint;

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    /**
     * Only a setter here; the library's bean also has getNewVersion, so in this stub the value set
     * is never read back.
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public String getUpdateDefDialogTitle() {
        return updateDefDialogTitle;
    }

    public void setUpdateDefDialogTitle(String updateDefDialogTitle) {
        this.updateDefDialogTitle = updateDefDialogTitle;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }
}
