/*
 * View side that receives a controller's results: a data list or empty state.
 */
package com.cyveto.coplay.common;

import android.content.Context;

import java.util.List;

public interface ListContract<DATA> {

    Context getContext();

    void showData(List<DATA> resultList);

    // 显示提示信息的页面
    void showEmpty();
}
