/*
 * Response model for the coupon list. CouponActivity parses it with Gson from a BaseNet wrapper,
 * so fields are filled by name and expired_tm must match the JSON key. Both types are Serializable
 * so that a Coupon can travel as an Intent extra.
 */
package com.cyveto.coplay.coupon.bean;

import java.io.Serializable;
import java.util.List;

public class CouponItem implements Serializable {

    private List<Coupon> coupons;

    public final List<Coupon> getCoupons() {
        return coupons;
    }

    public static class Coupon implements Serializable {
        private long id;
        private String name;
        private String brief;
        private String type;
        private String stype;
        private long coins;
        private String key;
        private long expired_tm;
        /**
         * isSelect and isShowUseType are set by CouponActivity after parsing.
         */
        private boolean isSelect = false;

        private boolean isShowUseType = false;

        public final boolean isShowUseType() {
            return isShowUseType;
        }

        public final void setShowUseType(boolean isShowUseType) {
            this.isShowUseType = isShowUseType;
        }
        public final String getStype() {
            return stype;
        }

        public final long getCoins() {
            return coins;
        }

        public final String getBrief() {
        return brief;
    }

        public final boolean isSelect() {
            return isSelect;
        }

        public final void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public final long getId() {
            return id;
        }

        /**
         * An id of -1 marks the choice to use no coupon. CouponActivity checks for -1 and matches
         * only ids above 0 against the list.
         */
        public final void resetId(){
            this.id = -1;
        }

        public final String getName() {
            return name;
        }


        public final long getExpiredTm() {
            return expired_tm;
        }
    }
}
