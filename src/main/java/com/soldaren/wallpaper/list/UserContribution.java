/*
 * Shares one UserContributionList among callers with a reference count. userList creates the list
 * on first use and counts every call. releaseList decrements the count and drops the list at zero,
 * so each userList call needs one matching releaseList.
 */
package com.soldaren.wallpaper.list;

public enum UserContribution {
    Ins;

    private UserContributionList mUserContributionList = null;
    private int counter = 0;

    public void releaseList() {
        synchronized (this) {
            if (counter == 0) {
                return;
            }

            counter--;
            if (counter == 0) {
                mUserContributionList = null;
            }
        }
    }

    /**
     * The arguments are used only when the list is created; later calls return the existing list
     * even for a different userId or token. userId becomes the list's listId.
     */
    public UserContributionList userList(int userId, String userToken) {
        synchronized (this) {
            if (mUserContributionList == null) {
                mUserContributionList = new UserContributionList(userId, userToken);
            }
            counter++;
            return mUserContributionList;
        }
    }

}
