package com.soldaren.mod.userlist;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.modulemgr.IModuleBase;

/**
 * The user's own lists: "favorite_ring_list" (rings kept as favourites), "collect_ring_list"
 * (collected 精选集) and "make_ring_list" (rings made on the phone).
 */
public interface IUserListMgr extends IModuleBase {
    /** The list with that id, or null for an unknown id. */
    DDList getRingList(String listId);

    /** Adds the ring to the list (once); false when it cannot be added there. */
    boolean addRing(RingData ring, String listId);

    /** Removes the entry at that position of the list; false when there is none. */
    boolean deleteRing(int position, String listId);

    boolean containRing(String rid, String listId);

    boolean addCollect(CollectData collect);
}
