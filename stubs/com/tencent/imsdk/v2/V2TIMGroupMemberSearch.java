// Stand-in for the Tencent IM SDK's searchGroupMembers (not served here: imsdk 5.1.62's V2TIMGroupManager lacks it): pages through each group's members with getGroupMemberList (of the in-memory IM service, through com.tencent.imsdk.local.V2TIMManager) and keeps those whose chosen fields contain a keyword (ignoring case).
package com.tencent.imsdk.v2;

import com.tencent.imsdk.local.V2TIMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class V2TIMGroupMemberSearch {
    /** Result: group ID to its matching members (groups without a match are left out). */
    public static void searchGroupMembers(V2TIMGroupMemberSearchParam param,
                                          V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        List<String> groupIDs = param == null ? null : param.getGroupIDList();
        if (groupIDs == null || groupIDs.isEmpty() || param.getKeywordList() == null || param.getKeywordList().isEmpty()) {
            if (callback != null) {
                callback.onError(6017, "groupIDList and keywordList must not be empty");
            }
            return;
        }
        searchGroup(param, new ArrayList<>(groupIDs), 0, 0, new HashMap<String, List<V2TIMGroupMemberFullInfo>>(), callback);
    }

    private static void searchGroup(final V2TIMGroupMemberSearchParam param, final List<String> groupIDs, final int index,
                                    final long nextSeq, final HashMap<String, List<V2TIMGroupMemberFullInfo>> result,
                                    final V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        if (index >= groupIDs.size()) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            return;
        }
        final String groupID = groupIDs.get(index);
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, nextSeq,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onError(code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult page) {
                        List<V2TIMGroupMemberFullInfo> members = page == null ? null : page.getMemberInfoList();
                        if (members != null) {
                            for (V2TIMGroupMemberFullInfo member : members) {
                                if (matches(param, member)) {
                                    List<V2TIMGroupMemberFullInfo> found = result.get(groupID);
                                    if (found == null) {
                                        found = new ArrayList<>();
                                        result.put(groupID, found);
                                    }
                                    found.add(member);
                                }
                            }
                        }
                        long seq = page == null ? 0 : page.getNextSeq();
                        if (seq != 0) {
                            searchGroup(param, groupIDs, index, seq, result, callback);
                        } else {
                            searchGroup(param, groupIDs, index + 1, 0, result, callback);
                        }
                    }
                });
    }

    private static boolean matches(V2TIMGroupMemberSearchParam param, V2TIMGroupMemberFullInfo member) {
        if (member == null) {
            return false;
        }
        for (String keyword : param.getKeywordList()) {
            if (keyword == null || keyword.isEmpty()) {
                continue;
            }
            if ((param.isSearchMemberUserID() && contains(member.getUserID(), keyword))
                    || (param.isSearchMemberNickName() && contains(member.getNickName(), keyword))
                    || (param.isSearchMemberRemark() && contains(member.getFriendRemark(), keyword))
                    || (param.isSearchMemberNameCard() && contains(member.getNameCard(), keyword))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String field, String keyword) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
