/*
 * The product list as the server returns it.
 */
package com.cyveto.coplay.bean.urls;

import com.cyveto.coplay.bean.ProductItem;

import java.util.List;

public class ProductListUrlItem {
    private List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }
}
