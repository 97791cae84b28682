package com.cyveto.coplay.taker.bean;

import java.util.List;

/**
 * The taker's receiving status ("receiving" or "terminated"), how many users the orders were
 * pushed to, how many orders are pending, and the visitors.
 */
public class TakerPushItem {
    private String status;
    private int visit;
    private int order_pending;
    private List<Visitor> visitors;

    public String getStatus() {
        return status;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public int getOrder_pending() {
        return order_pending;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<Visitor> visitors) {
        this.visitors = visitors;
    }

    public static class Visitor {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
