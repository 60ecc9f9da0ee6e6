/*
 * Holds the version, URL and type of an update as strings. Each starts as an empty string, so the
 * getters return non-null unless a setter is given null.
 */
package com.soldaren.wallpaper.kernel.config.model;

public class UpdateConfigData {
    private String updateVersion = "";
    private String updateUrl = "";
    private String updateType = "";

    public String getUpdateType() {
        return updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }
}
