/*
 * Shows a taker's order counts and income, both for yesterday and in total. The data either comes
 * in through the intent extra set by start or, when that extra is absent, is loaded by a
 * PropertyFetcher that reports back through onPropertyLoaded or onPropertyError. Both results are
 * posted onto the detail row's view, so the UI work runs on the main thread. Tapping the detail
 * row opens MyIncomeDetailActivity.
 */
package com.cyveto.coplay.taker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.pay.property.PropertyCallback;
import com.cyveto.coplay.pay.property.PropertyFetcher;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;

public class MyInComeActivity extends BaseActivity implements View.OnClickListener, PropertyCallback{

    private TextView yesterdayOrderNumTv, totalOrderNumTv, yesterdayIncomeTv, totalIncomeTv;
    private RelativeLayout incomeDetailLayout;
    private PropertyFetcher fetcher;
    private AnchorPropertyItem propertyItem;

    /**
     * The item is stored under "property_params", the same key onCreate reads back; passing null
     * makes the screen fetch the data itself.
     */
    public static void start(Context context, AnchorPropertyItem item){
        Intent intent = new Intent(context, MyInComeActivity.class);
        intent.putExtra("property_params", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_in_come);
        DisplayUtil.setStatusBarPadding(findViewById(R.id.my_income_title_bar));
        yesterdayOrderNumTv = (TextView) findViewById(R.id.yesterday_order_num_tv);
        totalOrderNumTv = (TextView) findViewById(R.id.total_order_num_tv);
        yesterdayIncomeTv = (TextView) findViewById(R.id.yesterday_income_tv);
        totalIncomeTv = (TextView) findViewById(R.id.total_income_tv);
        incomeDetailLayout = (RelativeLayout)findViewById(R.id.income_detail_layout);
        incomeDetailLayout.setOnClickListener(this);
        StatisticsAgent.onEvent(this, "myincomepage");

        // The activity serves as the fetcher's callback, so fetch results arrive in
        // onPropertyLoaded or onPropertyError.
        fetcher = new PropertyFetcher(this, this);
        propertyItem = (AnchorPropertyItem) getIntent().getSerializableExtra("property_params");
        // Without data passed in, load it from the server
        if(propertyItem == null){
            fetcher.fetch();
        }else {
            showProperty(propertyItem);
        }
    }

    @Override
    public void onClick(View v) {
        // The detail row is the only view registered with this listener, so other ids fall through
        // without any effect.
        switch (v.getId()){
            case R.id.income_detail_layout:
                StatisticsAgent.onEvent(this, "incomedetail_click");
                MyIncomeDetailActivity.start(this);
                break;
        }
    }

    @Override
    public final void onPropertyLoaded(final AnchorPropertyItem item) {
        showProperty(item);
    }

    /**
     * Posting to a view runs the block on the main thread whichever thread delivered the item.
     * Yesterday and total are filled independently, so a missing part leaves its two views
     * unchanged.
     */
    private void showProperty(final AnchorPropertyItem propertyItem){
        incomeDetailLayout.post(new Runnable() {
            @Override
            public final void run() {
                if (propertyItem != null) {
                    if (propertyItem.getYesterday() != null) {
                        // The order count gets the "单" suffix, so an order count of 3 shows as
                        // "3单".
                        yesterdayOrderNumTv.setText(propertyItem
                                .getYesterday().getOrder() + "单");
                        yesterdayIncomeTv.setText(getString(
                                R.string.anchor_income, formatIncome(propertyItem
                                        .getYesterday().getIncome())));
                    }
                    if (propertyItem.getTotal() != null) {
                        totalOrderNumTv.setText(propertyItem
                                .getTotal().getOrder() + "单");
                        totalIncomeTv.setText(getString(
                                R.string.anchor_income, formatIncome(propertyItem.
                                        getTotal().getIncome())));
                    }
                }
            }
        });
    }

    // The amount arrives in hundredths of the displayed unit
    private static Double formatIncome(long income){
        Double value = 0.00;
        try{
            value = Double.valueOf(income);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Divides the raw amount by 100, so an income of 12345 becomes 123.45 before it is put
        // into the anchor_income string.
        return value / 100.00;
    }

    @Override
    public final void onPropertyError(final NetError error) {
        // Errors go through the same view queue, so NetErrorHandler runs on the main thread.
        incomeDetailLayout.post(new Runnable() {
            @Override
            public final void run() {
                NetErrorHandler.handleError(MyInComeActivity.this, error);
            }
        });
    }

}
