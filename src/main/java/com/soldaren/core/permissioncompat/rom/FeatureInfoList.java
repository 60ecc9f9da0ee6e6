package com.soldaren.core.permissioncompat.rom;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions a device must meet to be a ROM of the catalog: each item compares one build
 * value (key) with a value under a condition (equal, ge, contain, ...).
 */
public class FeatureInfoList {
    private final List<FeatureItem> featureItemList = new ArrayList<>();

    public void addFeatureItem(FeatureItem item) {
        featureItemList.add(item);
    }

    public List<FeatureItem> getFeatureItemList() {
        return featureItemList;
    }

    public static class FeatureItem {
        private String key;
        private String value;
        private String condition;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }
}
