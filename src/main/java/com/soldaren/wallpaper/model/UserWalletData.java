package com.soldaren.wallpaper.model;

/**
 * The user's cash balance. amt is in fen; getRealAmt gives yuan.
 */
public class UserWalletData {
	private int amt;

	public int getAmt() {
		return amt;
	}

	public void setAmt(int amt) {
		this.amt = amt;
	}

	public double getRealAmt() {
		return amt / 100.0;
	}
}
