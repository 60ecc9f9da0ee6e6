package com.melnodex.componentbase.ringtone.config;

/**
 * Settings of a ring list page made by the ringtone service: where it is opened from, which list
 * (type and keyword: a list id or search words), whether a search looks for 彩铃, and what a
 * "select" tap does (for picking a ring as music).
 */
public class DDListFragmentConfig {

    /** A ring was picked with the list's select button. */
    public interface OnSelectClickListener {
        void onSelectClick(int position, IRingData ringData);
    }

    private final String from;
    private final String keyword;
    private final String listType;
    private final boolean cailingSearch;
    private final OnSelectClickListener selectClickListener;

    private DDListFragmentConfig(Builder builder) {
        this.from = builder.from;
        this.keyword = builder.keyword;
        this.listType = builder.listType;
        this.cailingSearch = builder.cailingSearch;
        this.selectClickListener = builder.selectClickListener;
    }

    public String from() {
        return from;
    }

    public String keyword() {
        return keyword;
    }

    public String listType() {
        return listType;
    }

    public boolean cailingSearch() {
        return cailingSearch;
    }

    public OnSelectClickListener selectClickListener() {
        return selectClickListener;
    }

    public static class Builder {
        private String from = "";
        private String keyword = "";
        private String listType = "";
        private boolean cailingSearch = false;
        private OnSelectClickListener selectClickListener;

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        /** "list", "search", "select"... */
        public Builder setListType(String listType) {
            this.listType = listType;
            return this;
        }

        public Builder cailingSearch(boolean cailingSearch) {
            this.cailingSearch = cailingSearch;
            return this;
        }

        public Builder setOnSelectClickListener(OnSelectClickListener listener) {
            this.selectClickListener = listener;
            return this;
        }

        public DDListFragmentConfig build() {
            return new DDListFragmentConfig(this);
        }
    }
}
