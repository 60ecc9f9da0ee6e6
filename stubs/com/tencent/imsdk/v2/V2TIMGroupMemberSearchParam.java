// Stand-in for the Tencent IM SDK's group member search parameters (not served here: imsdk 5.1.62 lacks them): which groups, which keywords, which member fields.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberSearchParam {
    private List<String> groupIDList;
    private List<String> keywordList;
    private boolean searchMemberUserID = true;
    private boolean searchMemberNickName = true;
    private boolean searchMemberRemark = true;
    private boolean searchMemberNameCard = true;

    public List<String> getGroupIDList() {
        return groupIDList;
    }

    public void setGroupIDList(List<String> groupIDList) {
        this.groupIDList = groupIDList;
    }

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public boolean isSearchMemberUserID() {
        return searchMemberUserID;
    }

    public void setSearchMemberUserID(boolean search) {
        searchMemberUserID = search;
    }

    public boolean isSearchMemberNickName() {
        return searchMemberNickName;
    }

    public void setSearchMemberNickName(boolean search) {
        searchMemberNickName = search;
    }

    public boolean isSearchMemberRemark() {
        return searchMemberRemark;
    }

    public void setSearchMemberRemark(boolean search) {
        searchMemberRemark = search;
    }

    public boolean isSearchMemberNameCard() {
        return searchMemberNameCard;
    }

    public void setSearchMemberNameCard(boolean search) {
        searchMemberNameCard = search;
    }
}
