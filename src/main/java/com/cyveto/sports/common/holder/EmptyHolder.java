/*
 * Holder with no child views to find and no data to bind; only the base-class click wiring
 * applies.
 */
package com.cyveto.sports.common.holder;

import android.view.View;

/**
 * descrpition: 占位Holder
 */
public final class EmptyHolder extends BaseHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {

    }

    @Override
    public final void bindData(Object data) {

    }
}
