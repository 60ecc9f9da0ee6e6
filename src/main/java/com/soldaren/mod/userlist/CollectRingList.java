/*
 * Holds the user's collected rings in memory and mirrors them to an XML file at the path from
 * DirManager.getFile(4). Every change (append or any delete) edits the list under lock, notifies
 * list-data observers synchronously, then rewrites the whole file on a pool thread. initData loads
 * the file in the background, keeps entries already added in memory whose id the file lacks, sets
 * ready and tells user-ring observers loading ended. size and get read the list without the lock.
 */
package com.soldaren.mod.userlist;

import android.util.Xml;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.DirManager;
import com.soldaren.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CollectRingList implements DDList {
	private static final String TAG = "CollectRingList";
	public static final String LIST_ID = "user_collect";
	private String filePath;
	/**
	 * A zero-length array used only as a monitor; it guards collects across caller and pool
	 * threads, including the swap in initData.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Set true once initData's attempt finishes, even when the file was missing or failed to
	 * parse.
	 */
	private boolean ready;
	private ArrayList<CollectData> collects;

	public CollectRingList() {
		collects = new ArrayList<CollectData>();
		filePath = DirManager.getFile(4);
	}

	/**
	 * 通知观察该列表的对象，列表的数据更新了。
	 */
	private void notifyDataChanged() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
			@Override
			public void call() {
				ob.onDataUpdate(CollectRingList.this, 0);
			}
		});
	}
	
	//保存到文件中
	private boolean saveToFile(){
		// Serialising and writing under the lock gives a consistent snapshot and makes overlapping
		// saves run one after another; any exception yields false, which saveAsync ignores.
		synchronized (lock) {
			//构建 xml 文件，将当前的收藏列表数据保存到本地文件。
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "list");
				// num records the entry count; each collect element holds one entry, with isNew
				// stored as "1" or "0".
				serializer.attribute("", "num", String.valueOf(collects.size()));
				for (int i = 0; i < collects.size(); ++i) {
					CollectData cd = collects.get(i);
					serializer.startTag("", "collect");
					serializer.attribute("", "title", cd.title);
					serializer.attribute("", "content", cd.content);
					serializer.attribute("", "artist", cd.artist);
					serializer.attribute("", "time", cd.time);
					serializer.attribute("", "pic", cd.pic);
					serializer.attribute("", "id", cd.id);
					serializer.attribute("", "isnew", cd.isNew ? "1" : "0");
					serializer.attribute("", "fav", cd.favNum);
					serializer.endTag("", "collect");
				}
				serializer.endTag("", "list");
				serializer.endDocument();
				FileUtils.writeString2SDCardFile(filePath, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Each change queues a full rewrite; several quick changes may queue several writes, each
	 * saving the list as it stands when it gets the lock.
	 */
	private void saveAsync() {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				saveToFile();
			}
		});
	}
	
	/**
	 * 向收藏列表中添加彩铃，相同 id 的彩铃不会重复添加。
	 *
	 * @param cd 要收藏的数据
	 * @return 总是返回 true
	 */
	public boolean append(CollectData cd) {
		// A duplicate id returns true without notifying or saving, so true does not mean the entry
		// was added.
		synchronized(lock) {
			for(CollectData d : collects) {
				if (d.id.equals(cd.id)) {
					return true;
				}
			}
			
			collects.add(cd);
			
			notifyDataChanged();
			
			saveAsync();
			
			return true;
		}

	}

    public void attachMessage() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }

    /**
     * Matches by id, not identity; the break right after remove is needed because continuing the
     * for-each over a changed list would throw ConcurrentModificationException. Returns true even
     * when nothing matched.
     */
    public boolean delete(CollectData cd) {
		synchronized(lock) {
			for(CollectData d : collects) {
				if (d.id.equals(cd.id)) {
					collects.remove(d);
					
					notifyDataChanged();
					
					saveAsync();
					
					break;
				}
			}
			
		}
		
		return true;
	}

    public void detachMessage() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
    }
	
	@Override
	public int size() {
		return collects.size();
	}

    private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
        @Override
        public void onLogin(int errorcode, boolean isUserCanceled, String loginType, String errorString) {

        }

        @Override
        public void onLogout(int loginType) {
        }

        @Override
        public void onUserInfoUpdate(int type) {

        }
    };



    @Override
	public CollectData get(int index) {
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= collects.size()) {
			return null;
		}
		return collects.get(index);
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public boolean isRetrieving() {
		return false;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void initData() {
		DDThreadPool.runThread(new Runnable() {
			
			@Override
			public void run() {
				//collectFile 为该组件的数据保存文件。
				File collectFile = new File(filePath);
				// A missing file is only created empty; nothing is parsed and collects keeps
				// whatever was appended meanwhile.
				if (!collectFile.exists()) {
					try {
						collectFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					synchronized (lock) {
						ListContent<CollectData> list = DataParse.parseCollectContent(filePath);
						if (list != null) {
							// Merge by id, e.g. file a,b and memory b,c give a,b,c, with b taken
							// from the file.
							for (CollectData cd : collects) {
								boolean found = false;
								for (CollectData d : list.data) {
									if (d.id.equals(cd.id)) {
										found = true;
										break;
									}
								}
								if (!found) {
									list.data.add(cd);
								}
							}
							collects = list.data;
							DDLog.d(TAG, "user collect size:" + collects.size());
						} else {
							DDLog.e(TAG, "read user collect file, return null");
						}
					}
				}
				
				ready = true;
				
				// Sent synchronously from the pool thread with code 0 whatever the load outcome.
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_RING, new MessageManager.Caller<IUserRingListObserver>() {

					@Override
					public void call() {
						ob.onLoadComplete(0, null, "collect_ring_list");
					}
					
				});
				
			}
		});
	}

	@Override
	public void reloadData() {
		
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_collect;
	}

	@Override
	public void retrieveData() {
		
	}

	/**
	 * Returns false for an out-of-range index; otherwise removes, notifies and saves.
	 */
	public boolean delete(int index) {
		synchronized(lock) {
			if (index < 0 || index >= collects.size()) {
				return false;
			}
			
			collects.remove(index);
			
			notifyDataChanged();
			
			saveAsync();
			
			return true;
		}
	}

    public boolean delete(List<CollectData> indexArray) {
        synchronized(lock) {
            try {
                // removeAll depends on CollectData equality; notify and save run only when
                // something was removed, and any throwable returns false.
                if (collects.removeAll(indexArray)) {

                    notifyDataChanged();

                    saveAsync();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }


    /**
     * Null or empty input returns false; every index must be in range, or get throws.
     */
    public boolean delete(Collection<Integer> indexArray) {
        if (indexArray == null || indexArray.size() == 0) {
            return false;
        }
        synchronized(lock) {
            // Entries are gathered before any removal because removing by index one at a time
            // shifts later ones: deleting indices 0 and 1 from a,b,c that way would remove a and
            // then c.
            ArrayList<CollectData> deleteList = new ArrayList<>();
            for (Integer i : indexArray) {
                deleteList.add(collects.get(i));
            }
            for (CollectData d : deleteList) {
                collects.remove(d);
            }

            notifyDataChanged();

            saveAsync();

            return true;
        }
    }
}
