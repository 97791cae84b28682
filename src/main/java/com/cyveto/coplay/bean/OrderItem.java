/*
 * Serializable record of one order: buyer and seller, quantity and unit, coin amounts before and
 * after coupons, status, timestamps, a brief description and the ordered product. The JSON id
 * field lands in orderId. getSkillID reaches into the product for its skill id, and getCoinsYuan
 * turns the paid coin amount into a float in units of one hundred coins.
 */
package com.cyveto.coplay.bean;

import com.cyveto.coplay.order.bean.OrderBriefItem;
import com.cyveto.coplay.order.bean.OrderProductItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderItem implements Serializable {
	/**
	 * Known status strings. Nothing in this class checks status against them, so any other string
	 * received is kept as is.
	 */
	public static final String STATUS_PENDING = "pending";
	public static final String STATUS_CLOSED = "closed";
	public static final String STATUS_PAID = "paid";
	public static final String STATUS_PROCESSED = "processed";
	public static final String STATUS_CANCELING = "cancelling";
	public static final String STATUS_DISCARD = "discard";
	public static final String STATUS_FINISHED = "finished";
	public static final String STATUS_REFUNDED_BY_SELLER = "refunded_by_seller"; //主播主动退款
	public static final String STATUS_REFUNDED_BY_CMS = "refunded_by_cms"; //系统，或后台退款
	public static final String STATUS_REFUNDED_BY_USER = "refunded_by_user"; //用户主动取消
	public static final String STATUS_REFUNDED_BY_TIMEOUT = "refunded_by_timeout"; //定时器超时退款
	public static final String STATUS_REFUNDED_BY_TIMEOUT2 = "refunded_by_timeout2"; //定时器超时退款
	private String type;//订单类型
	private String key; //业务的key
	private UserItem user;//购买者的用户信息
	private UserItem seller; //出售者的用户信息
	private int quantity;//数量
	private String unit;
	private long coupon_coins;//享受的优惠x币
	private long actual_coins; //实际付了多少x币
	private long total_coins; //需要支付的x币
	@SerializedName("id")
	private String orderId;
	private String status;  //订单状态
	private long created_tm;  //订单创建时间
	private long updated_tm;  //最近更新时间
	private OrderBriefItem brief; //订单详细描述
	private OrderProductItem product;
	/**
	 * Passed through unchanged; nothing in this class reads it.
	 */
	private int display_win;

	public int getDisplay_win() {
		return display_win;
	}

	public void setDisplay_win(int display_win) {
		this.display_win = display_win;
	}

	public OrderProductItem getProduct() {
		return product;
	}

	public void setProduct(OrderProductItem product) {
		this.product = product;
	}

	/**
	 * 0 stands for no product, so callers cannot tell that case apart from a product whose skill
	 * id is 0.
	 */
	public long getSkillID() {
		return null == product ? 0 : product.getSkillId();
	}

	public OrderBriefItem getBrief() {
		return brief;
	}

	public void setBrief(OrderBriefItem brief) {
		this.brief = brief;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public UserItem getUser() {
		return user;
	}

	public void setUser(UserItem user) {
		this.user = user;
	}

	public UserItem getSeller() {
		return seller;
	}

	public void setSeller(UserItem seller) {
		this.seller = seller;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getCoupon_coins() {
		return coupon_coins;
	}

	public void setCoupon_coins(long coupon_coins) {
		this.coupon_coins = coupon_coins;
	}

	public long getActual_coins() {
		return actual_coins;
	}

	public void setActual_coins(long actual_coins) {
		this.actual_coins = actual_coins;
	}

	public long getTotal_coins() {
		return total_coins;
	}

	public void setTotal_coins(long total_coins) {
		this.total_coins = total_coins;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCreated_tm() {
		return created_tm;
	}

	public void setCreated_tm(long created_tm) {
		this.created_tm = created_tm;
	}

	public long getUpdated_tm() {
		return updated_tm;
	}

	public void setUpdated_tm(long updated_tm) {
		this.updated_tm = updated_tm;
	}

	/**
	 * Uses actual_coins, not total_coins. The division is done in double and then narrowed, so
	 * 1999 becomes 19.99f. A float keeps about seven significant digits, so very large amounts
	 * lose their last digits.
	 */
	public float getCoinsYuan() {
		return (float) (actual_coins * 1.0 / 100);
	}
}
