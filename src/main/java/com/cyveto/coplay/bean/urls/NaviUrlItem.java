/*
 * Data holder wrapping the list of NaviItem entries under the field navi.
 */
package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.NaviItem;

import java.util.List;

public class NaviUrlItem {

    private List<NaviItem> navi;

    public List<NaviItem> getNavi() {
        return navi;
    }

    public void setNavi(List<NaviItem> navi) {
        this.navi = navi;
    }
}
