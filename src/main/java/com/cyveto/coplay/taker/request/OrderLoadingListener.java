/*
 * Contract for showing and hiding a loading indicator.
 */
package com.cyveto.coplay.taker.request;

public abstract interface OrderLoadingListener {
	public abstract void showLoading();

	public abstract void hideLoading();
}
