package com.soldaren.wallpaper.data.db.greendao.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Unique;

@Entity(nameInDb = "origin_unlock_id_table")
public class OriginUnlock {
	@Id(autoincrement = true)
	private Long id;
	@Unique
	@NotNull
	private int res_id; // 已解锁的原图资源id

	public OriginUnlock() {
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

	public OriginUnlock(Long id, int res_id) {
		this.id = id;
		this.res_id = res_id;
	}

	public OriginUnlock(int res_id) {
		this.res_id = res_id;
	}


}
