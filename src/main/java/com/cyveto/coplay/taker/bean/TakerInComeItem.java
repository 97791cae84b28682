package com.cyveto.coplay.taker.bean;

/**
 * Holds total and yesterday income (long) and order counts (int) in flat fields; unlike
 * AnchorPropertyItem it is not Serializable.
 */
public class TakerInComeItem {
	private long totalIncome;
	private int totalOrderNum;
	private long yesterdayIncome;
	private int yesterdayOrderNum;

	public int getYesterdayOrderNum() {
		return this.yesterdayOrderNum;
	}

	public void setYesterdayOrderNum(int paramInt) {
		this.yesterdayOrderNum = paramInt;
	}

	public int getTotalOrderNum() {
		return this.totalOrderNum;
	}

	public void setTotalOrderNum(int paramInt) {
		this.totalOrderNum = paramInt;
	}

	public long getYesterdayIncome() {
		return this.yesterdayIncome;
	}

	public void setYesterdayIncome(long paramLong) {
		this.yesterdayIncome = paramLong;
	}

	public long getTotalIncome() {
		return this.totalIncome;
	}

	public void setTotalIncome(long paramLong) {
		this.totalIncome = paramLong;
	}
}
