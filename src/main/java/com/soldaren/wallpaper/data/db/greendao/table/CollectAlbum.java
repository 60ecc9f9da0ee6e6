package com.soldaren.wallpaper.data.db.greendao.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Unique;

@Entity(nameInDb = "collect_album_id_table")
public class CollectAlbum {
	@Id(autoincrement = true)
	private Long id;
	@Unique
	@NotNull
	private int res_id; // 存储专辑id

	public CollectAlbum() {
	}

	public Long getId() {
		return id;
	}

	public int getRes_id() {
		return res_id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setRes_id(int res_id) {
		this.res_id = res_id;
	}

	@Generated(hash = 1892392623)
	public CollectAlbum(Long id, int res_id) {
		this.id = id;
		this.res_id = res_id;
	}

	@Generated(hash = 1774097576)
	public CollectAlbum(int res_id) {
		this.res_id = res_id;
	}


}
