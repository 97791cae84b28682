/*
 * Mutable holder for total and yesterday income and order counts, with plain accessors and no
 * checks. It carries the same four figures as AnchorPropertyItem's nested summaries, but flat and
 * not Serializable.
 */
package com.cyveto.coplay.taker.bean;

public class TakerInComeItem {
	private long totalIncome;
	private int totalOrderNum;
	private long yesterdayIncome;
	private int yesterdayOrderNum;

	public int getYesterdayOrderNum() {
		return this.yesterdayOrderNum;
	}

	public void setYesterdayOrderNum(int yesterdayOrderNum) {
		this.yesterdayOrderNum = yesterdayOrderNum;
	}

	public int getTotalOrderNum() {
		return this.totalOrderNum;
	}

	public void setTotalOrderNum(int totalOrderNum) {
		this.totalOrderNum = totalOrderNum;
	}

	public long getYesterdayIncome() {
		return this.yesterdayIncome;
	}

	public void setYesterdayIncome(long yesterdayIncome) {
		this.yesterdayIncome = yesterdayIncome;
	}

	public long getTotalIncome() {
		return this.totalIncome;
	}

	public void setTotalIncome(long totalIncome) {
		this.totalIncome = totalIncome;
	}
}
