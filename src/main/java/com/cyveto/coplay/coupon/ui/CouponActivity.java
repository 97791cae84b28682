/*
 * Lists the user's coupons and, when opened to make a choice, returns the picked coupon. start
 * opens the screen in my-coupons mode (couponFrom 1); startForResult passes the current choice and
 * leaves couponFrom at 0, which shows the no-coupon row. onCreate wires the views and adapter,
 * then loadCoupons fetches the list. The request callback posts the result or the error to the
 * handler, and handlerCallback filters, marks and shows the coupons. The back key and the title
 * bar's back action both return selectedCoupon through finishWithResult.
 */
package com.cyveto.coplay.coupon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.coupon.adapter.CouponAdapter;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.holder.HolderItem;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.ui.CommonTitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class CouponActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    ImageView notUseImage;

    /**
     * 入口来源：1 为我的优惠券，0 为选择优惠券
     */
    private int couponFrom;

    /**
     * 不使用优惠券
     */
    private RelativeLayout notUseLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private CouponAdapter adapter;

    /**
     * Coupons currently shown; buildItems and clearSelection read this list, and it is replaced
     * only when a load returns a non-empty filtered list.
     */
    private ArrayList<CouponItem.Coupon> coupons = new ArrayList<>();

    /**
     * The coupon to return. An id of -1 means the user chose no coupon; the value is null when
     * none was passed in and nothing was picked.
     */
    CouponItem.Coupon selectedCoupon;

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra("couponFrom",1);
        context.startActivity(intent);
    }

    /**
     * Sets no couponFrom extra, so the screen opens in choose mode (0). The result comes back with
     * result code 10001 from finishWithResult.
     */
    public static void startForResult(Activity activity, CouponItem.Coupon selectedCoupon) {
        Intent intent = new Intent(activity, CouponActivity.class);
        intent.putExtra("coupon_money", selectedCoupon);
        activity.startActivityForResult(intent, 10000);
    }

    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_layout);
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.coupon_conetnt_layout);
        setErrorRootView(contentView);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.coupon_title_bar);
        titleBar.setMoreTextColor(getResources().getColor(R.color._999999));
        titleBar.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.onEvent(CouponActivity.this, "userule_click");

                WebViewItem item = new WebViewItem("https://app.example/app/coupon_rule.html"
                        , getResources().getString(R.string.use_rule));
                WebActivity.start(CouponActivity.this, item);
            }
        });

        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        DisplayUtil.setStatusBarPadding(titleBar);
        // The handler must exist before loadCoupons runs at the end of onCreate, because the
        // request callback posts its result to it.
        handler = new WeakHandler<>(this);

        recyclerView = (RecyclerView) findViewById(R.id.coupon_list);

        notUseImage = (ImageView) findViewById(R.id.not_use_coupon_iv);
        notUseLayout = (RelativeLayout) findViewById(R.id.not_use_coupon_layout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        notUseImage.setOnClickListener(this);
        selectedCoupon = (CouponItem.Coupon) getIntent().getSerializableExtra("coupon_money");
        couponFrom = getIntent().getIntExtra("couponFrom",0);
        // Picking a coupon records it, unmarks the no-coupon row and clears the selection flags
        // left on the list.
        adapter = new CouponAdapter(couponFrom,new CouponAdapter.OnCouponSelectListener() {
            @Override
            public void onCouponSelected(CouponItem.Coupon coupon) {
                StatisticsAgent.onEventWithParam(CouponActivity.this,"fix_coupon_click",String.valueOf(coupon.getId()));
                selectedCoupon = coupon;
                notUseImage.setSelected(false);
                clearSelection();
            }
        });
        // A passed-in coupon with id -1 restores the no-coupon mark.
        if(selectedCoupon!=null&&selectedCoupon.getId()==-1){
            notUseImage.setSelected(true);
        }
        // Any other couponFrom value leaves the no-coupon row as the layout defines it.
        if(couponFrom==1){
            StatisticsAgent.onEvent(this,"mycouponpage");
            notUseLayout.setVisibility(View.GONE);
        }else if(couponFrom==0){
            StatisticsAgent.onEvent(this,"choosecouponpage");
            notUseLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(adapter);
        showLoading();
        loadCoupons();
    }

    private void finishWithResult() {
        Intent intent  = new Intent();
        intent.putExtra("coupon_money",selectedCoupon);
        // The result is sent even when nothing changed, so the caller always receives the current
        // selectedCoupon, which may be null.
        setResult(10001,intent);
        finish();
    }

    private void loadCoupons() {
        // The request carries the stored user token as a query parameter and retries with
        // DataCallback's autoLogin retry code.
        HttpUrl.Builder builder = HttpUrl.parse("https://app.example/us/v1/android/coupon/content/list").newBuilder();
        builder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        Request client = new Request.Builder().get().url(builder.build()).build();
        RequestUtils.enqueueWithRetry(client, new DataCallback<CouponItem>() {
            @Override
            public void onSuccess(CouponItem data) {
                // The network callbacks do not touch views. They wrap the outcome in a Message for
                // handlerCallback: what 1 carries the CouponItem, and what 2 carries the NetError.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            }

            @Override
            public BaseNet<CouponItem> parseResponse(String json) throws Exception {
                // The TypeToken keeps the generic type BaseNet<CouponItem>, so Gson can build the
                // nested coupon list. DataCallback's own parseResponse would return null.
                Gson gson = new Gson();
                Type type = new TypeToken<BaseNet<CouponItem>>() {
                }.getType();
                BaseNet<CouponItem> response = gson.fromJson(json, type);
                return response;
            }

            @Override
            public void onError(NetError error) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case 1:
                CouponItem item = (CouponItem) msg.obj;
                clearStatusViews();
                if (item != null) {
                    ArrayList<CouponItem.Coupon> aCoupons = (ArrayList<CouponItem.Coupon>) item.getCoupons();
                    if(aCoupons!=null&&aCoupons.size()!=0){
                        if (aCoupons != null && aCoupons.size() != 0) {
                            // Only coupons whose stype is voucher or stable are kept, and a null
                            // stype is removed. From [voucher, discount, stable], two coupons
                            // remain, and that count of 2 is stored under value_coupon.
                            Iterator it = aCoupons.iterator();
                            while (it.hasNext()){
                                CouponItem.Coupon coupon = (CouponItem.Coupon) it.next();
                                if(!"voucher".equals(coupon.getStype())&&!"stable".equals(coupon.getStype())){
                                    it.remove();
                                }
                            }
                            LoginHelper.saveLoginValue("value_coupon", String.valueOf(aCoupons.size()));
                            if (aCoupons != null && aCoupons.size() > 0) {
                                // Only the first remaining coupon shows its use type, and only in
                                // my-coupons mode.
                                aCoupons.get(0).setShowUseType(couponFrom == 1);
                            }

                            // Ids above 0 are real coupons; the -1 no-coupon choice matches
                            // nothing here.
                            if(selectedCoupon!=null&&selectedCoupon.getId()>0){
                                for(int i =0;i< aCoupons.size();i++){
                                    if(aCoupons.get(i).getId()==selectedCoupon.getId()){
                                        aCoupons.get(i).setSelect(true);
                                    }
                                }
                            }
                        }
                        if (aCoupons != null && aCoupons.size() > 0) {
                            coupons.clear();
                            coupons.addAll(aCoupons);
                        }
                        adapter.setItems(buildItems());
                        // When filtering removed every coupon, the empty-coupon message is shown.
                        if (aCoupons.size() == 0) {
                            handleLoadFailure(3);
                        }
                    }else{
                        handleLoadFailure(3);
                    }

                } else {
                    handleLoadFailure(3);
                }
                break;
            case 2:
                if(msg!=null&&msg.obj!=null&&msg.obj instanceof NetError){
                    NetError error= (NetError) msg.obj;
                    if(error==null){
                        showDefaultError();
                    }else{
                        // A NetError with code 3 gets the same empty message as an empty list, and
                        // other codes show the default error. NetErrorHandler then reacts to the
                        // error.
                        handleLoadFailure(error.getErrorCode());
                        NetErrorHandler.handleError(this,error);
                    }
                }else{
                    showDefaultError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Code 3 is the no-coupon case, which handlerCallback uses for an empty or missing list. Every
     * other code shows the default error view.
     */
    private void handleLoadFailure(int errorCode) {
        clearStatusViews();
        if(errorCode==3){
            showEmptyMessage(getString(R.string.no_coupon_tips));
        }else{
            showDefaultError();
        }

    }

    /**
     * Each coupon becomes a row with layout item_my_coupon, which ViewHolderFactory turns into a
     * CouponHolder.
     */
    @SuppressWarnings("rawtypes")
    private List<HolderItem> buildItems() {
        List<HolderItem> items = new ArrayList<>();
        for (CouponItem.Coupon coupon : coupons) {
            HolderItem item = new HolderItem(R.layout.item_my_coupon);
            item.setData(coupon);
            items.add(item);
        }
        return items;
    }

    /**
     * Clears every coupon's selected flag and rebuilds the rows so the holders redraw. With no
     * coupons loaded, there is nothing to redraw.
     */
    final void clearSelection() {
        if (coupons.size() == 0){
            return;
        }
        for (CouponItem.Coupon coupon : coupons) {
            coupon.setSelect(false);
        }
        adapter.setItems(buildItems());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Shows loading and requests the list again, as onCreate does.
     */
    @Override
    protected final void onRetry() {
        showLoading();
        loadCoupons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing no coupon clears any coupon marks and stores a Coupon with id -1.
            // finishWithResult returns that coupon, and onCreate recognises it when it is passed
            // back in.
            case R.id.not_use_coupon_iv:
                notUseImage.setSelected(true);
                clearSelection();
                CouponItem.Coupon coupon = new CouponItem.Coupon();
                coupon.resetId();
                selectedCoupon = coupon;
                break;
            default:
                break;
        }
    }


    /**
     * Consumes BACK and passes every other key on. BACK returns the current choice as the result
     * instead of doing a plain finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
