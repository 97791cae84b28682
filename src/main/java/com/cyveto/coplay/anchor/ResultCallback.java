/*
 * Single-method callback that hands a BaseFragment to whoever registered it.
 */
package com.cyveto.coplay.anchor;

import com.cyveto.sports.common.base.BaseFragment;

public interface ResultCallback {
    void onResult(BaseFragment frag);
}
