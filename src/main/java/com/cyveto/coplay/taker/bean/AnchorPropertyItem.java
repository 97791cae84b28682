/*
 * Holds a user's coin and coupon balances plus two income and order summaries, one for all time
 * and one for yesterday. The two nested classes have the same fields but are separate types, so
 * one cannot be assigned where the other is expected. Every class here implements Serializable, so
 * the whole object, summaries included, can go through Java serialization. A field of a
 * non-serializable type would make that throw NotSerializableException.
 */
package com.cyveto.coplay.taker.bean;

import java.io.Serializable;

public class AnchorPropertyItem implements Serializable {
    private long coins;
    private int coupon;
    /**
     * total and yesterday stay null until set, so a chain like getTotal().getIncome() needs a null
     * check first.
     */
    private TotalProperty total;
    private YesterdayProperty yesterday;

    public TotalProperty getTotal() {
        return this.total;
    }

    public void setTotal(TotalProperty total) {
        this.total = total;
    }

    public YesterdayProperty getYesterday() {
        return this.yesterday;
    }

    public void setYesterday(YesterdayProperty yesterday) {
        this.yesterday = yesterday;
    }

    public long getCoins() {
        return this.coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public int getCoupon() {
        return this.coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    /**
     * Yesterday's figures: income as a long and the order count as an int, both 0 until set.
     */
    public static class YesterdayProperty implements Serializable {
        private long income;
        private int order;

        public long getIncome() {
            return this.income;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public int getOrder() {
            return this.order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    /**
     * All-time figures, with the same field types as YesterdayProperty.
     */
    public static class TotalProperty implements Serializable {
        private long income;
        private int order;

        public long getIncome() {
            return this.income;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public int getOrder() {
            return this.order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
