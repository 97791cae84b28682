/*
 * Data source for a list view; attachView links the view receiving results.
 */
package com.cyveto.coplay.common;

public interface ListController {

    void attachView(ListContract contract);

    void refreshPage();

    void loadPage();

    void startLoading();
}
