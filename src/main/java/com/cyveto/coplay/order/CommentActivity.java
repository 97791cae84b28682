/*
 * Runs the review screen for one order. The user picks a star score, toggles tag chips that belong
 * to that score and the order's skill, may type text and choose a win count, and then posts it all
 * as JSON. onCreate starts two loads at once: the tag list, read from a local JSON file on a pool
 * thread, and any existing comment for the order, fetched over HTTP. Both report back through
 * handler messages, and handlerCallback does the view work; when a comment already exists, the
 * form becomes a read-only display of it. onClick builds the commit body from the rating,
 * selectedSegmentIds and the spinner choice.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.ConfigSetting;
import com.cyveto.coplay.bean.ExInfo;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.FileUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.ThreadPoolManager;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.util.ViewUtils;
import com.cyveto.sports.common.view.BetterSpinner;
import com.cyveto.sports.common.view.FlowLayout;
import com.cyveto.sports.common.view.ImageRatingView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.ui.CommonTitleBar;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage{
    /**
     * Key under which launch stores the order and onCreate reads it back.
     */
    private static final String ORDER_ITEM = "order_Item";
    private TextView commitButton;
    private TextView showCommentText;//仅显示用户的评论信息
    private EditText commentEdit;
    private String orderId;
    private BetterSpinner winSpinner;
    private FlowLayout tagLayout;
    private ImageRatingView ratingView;
    private TextView scoreText;
    private TextView scoreDescText;
    private TextView unitText;
    private View scrollView;
    /**
     * Tag definitions parsed on a pool thread; they stay null until that parse finishes, which is
     * why showStarTags checks for null and size zero.
     */
    List<ConfigSetting.Star> stars;
    private long skillId;
    WeakHandler<CommentActivity> handler;
    private CommonTitleBar titleBar;
    private OrderItem orderItem;
    /**
     * Indexed by star minus one, so a rating of 1 picks the first entry and 5 the last; there is
     * no entry for 0 or above 5.
     */
    String[] scoreDescriptions = new String[]{
            "超烂啊，各方面都很差",
            "不满意，比较差",
            "一般般，还需改善",
            "比较满意",
            "非常满意，完美"};

    /**
     * Ids of the chips toggled on under the current rating; onClick sends them as "segments".
     */
    Set<Long> selectedSegmentIds = new HashSet<>();
    /**
     * Set only by onSuccess. It stays null when no comment came back, including when
     * CommentItemDeserializer turns an empty object into null, and that null keeps the form
     * editable.
     */
    CommentItem commentItem;
    private int quantity;

    /**
     * The order travels as a serializable extra. onCreate dereferences it without a null check, so
     * the activity has to be started with this key.
     */
    public static void launch(Context context, OrderItem orderItem) {
        Intent intent = new Intent(context, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ORDER_ITEM,orderItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        handler = new WeakHandler<>(this);
        orderItem = (OrderItem) getIntent().getSerializableExtra(ORDER_ITEM);
        skillId = orderItem.getSkillID();
        orderId = orderItem.getOrderId();
        quantity = orderItem.getQuantity();
        setErrorRootView(findViewById(R.id.errorView));
        scoreText = (TextView) findViewById(R.id.tv_score);
        unitText = (TextView) findViewById(R.id.tv_unit);
        scoreDescText = (TextView) findViewById(R.id.tv_score_desc);
        ratingView = (ImageRatingView) findViewById(R.id.rb_score);
        tagLayout = (FlowLayout) findViewById(R.id.fl_tags);
        winSpinner = (BetterSpinner) findViewById(R.id.spinner);
        commentEdit = (EditText) findViewById(R.id.tv_comment);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        titleBar = (CommonTitleBar) findViewById(R.id.common_back);
        scrollView = findViewById(R.id.nest_scrollview);
        showCommentText = (TextView) findViewById(R.id.show_comment);

        commitButton.setOnClickListener(this);
        // The screen starts at four stars, but the tag list is not loaded yet, so message 5 draws
        // the chips for this starting rating later.
        ratingView.setRating(4);
        ratingView.setOnRatingChangedListener(new ImageRatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChanged(float rating) {
                // The cast truncates, so a rating of 3.5 shows the tags for 3.
                showStarTags((int) rating);
            }
        });
        // The win spinner appears only when quantity is positive and display_win equals 1.
        if (quantity <= 0 || orderItem.getDisplay_win() != 1) {
            winSpinner.setVisibility(View.GONE);
        } else {
            winSpinner.setVisibility(View.VISIBLE);
            // Entries run from "0" up to quantity, so quantity 3 gives 0, 1, 2, 3. A selected
            // position then equals the win count it shows, which lets onClick send the position as
            // "wins".
            CharSequence[] items = new CharSequence[quantity + 1];
            for (int i = 0; i < quantity + 1; i++) {
                items[i] = String.valueOf(i);
            }
            winSpinner.setEntries(items);
        }
        // File reading and JSON parsing happen off the main thread; the result goes back through
        // message 5 instead of touching views here.
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = FileUtils.readFile(FileUtils.getStarJsonPath(App.getInstance()),"utf-8");
                LogUtils.debug("comment","run  :  "+stringBuilder.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<List<ConfigSetting.Star>>(){}.getType();
                stars = gson.fromJson(stringBuilder.toString(),type);
                handler.sendEmptyMessage(5);
            }
        });
        // The loading state stays until message 3 calls clearStatusViews.
        showLoading();
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.commentUrl).newBuilder().addQueryParameter("order_id", orderId).build();
        RequestUtils.enqueue(new Request.Builder().url(httpUrl).get().build(), new DefaultCallback() {
            @Override
            public BaseNet parseResponse(String response) throws Exception {
                GsonBuilder builder = new GsonBuilder();
                // With this adapter, an empty data object yields a null commentItem rather than an
                // empty CommentItem, which would otherwise switch the screen to read-only.
                builder.registerTypeAdapter(CommentItem.class, new CommentItemDeserializer());
                Gson gson = builder.create();
                Type type = new TypeToken<BaseNet<CommentItem>>(){}.getType();
                return gson.fromJson(response, type);
            }

            @Override
            public void onSuccess(Object data) {
                commentItem = (CommentItem) data;
            }

            @Override
            public void onFinish() {
                // Message 3 is posted from onFinish, not onSuccess, so the loading view is cleared
                // through the handler whether or not a comment was found.
                handler.obtainMessage(3).sendToTarget();
            }
        });
    }

    /**
     * Rebuilds the tag chips for one rating, keeping only tags whose star equals the rating and
     * whose skill id is this order's. selectedSegmentIds is cleared here, so ids picked under
     * an earlier rating are not sent on commit.
     */
    private void showStarTags(int rating) {
        scoreText.setText(String.valueOf(rating));
        // The caption comes from scoreDescriptions at rating minus one.
        scoreDescText.setText(scoreDescriptions[rating - 1]);
        tagLayout.removeAllViews();
        selectedSegmentIds.clear();
        if (stars == null || stars.size() == 0) return;
        for (ConfigSetting.Star star : stars) {
            if (star.getStar()==rating&&star.getSkill_id()==skillId){
                // One dp in pixels, multiplied below: 12dp right margin, 8dp side padding, 2dp top
                // padding and 4dp bottom padding.
                int dp = DisplayUtil.dpToPx(tagLayout.getContext(), 1.0F);
                TextView view = new TextView(tagLayout.getContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = dp * 12;
                view.setLayoutParams(params);
                view.setText("#" + star.getName());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                view.setTextColor(Color.parseColor("#999999"));
                view.setPadding(dp * 8, dp * 2, dp * 8, dp * 4);
                ViewUtils.setBackgroundColor(view, Color.parseColor("#999999"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click flips the chip: a selected id turns grey and is removed, an
                        // unselected one turns yellow and is added, so two clicks restore the
                        // first state.
                        long id = star.getId();
                        if (selectedSegmentIds.contains(id)) {
                            ViewUtils.setBackgroundColor(view, Color.parseColor("#999999"));
                            view.setTextColor(Color.parseColor("#999999"));
                            selectedSegmentIds.remove(id);
                        } else {
                            ViewUtils.setBackgroundColor(view, Color.parseColor("#ffd600"));
                            view.setTextColor(Color.parseColor("#ffd600"));
                            selectedSegmentIds.add(id);
                        }
                    }
                });
                view.setTag(star);
                tagLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Body fields: token, id 0, order_id, the star rating as an int, trimmed content,
                // the segments array, and an extra object holding wins.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", LoginHelper.getLoginValue("user_token"));
                    jsonObject.put("id", 0);
                    jsonObject.put("order_id", orderId);
                    jsonObject.put("star", (int) ratingView.getRating());
                    String comment = commentEdit.getText().toString().trim();
                    jsonObject.put("content", comment);
                    JSONArray array = new JSONArray();
                    // HashSet iteration order is not click order, so the ids in the array follow
                    // no particular sequence.
                    for (long id : selectedSegmentIds) {
                        array.put(id);
                    }
                    jsonObject.putOpt("segments", array);
                    JSONObject extraObject = new JSONObject();
                    // The spinner position is sent as the win count; this relies on the entries
                    // built in onCreate starting at "0".
                    extraObject.put("wins", winSpinner.getSelectPosition());
                    jsonObject.putOpt("extra", extraObject);
                    String json = jsonObject.toString();
                    // the body carries the user token, so only the order is logged
                    LogUtils.debug("comment","commit  : "+orderId);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),json);
                    RequestUtils.enqueue(new Request.Builder().url(ApiUrls.commentCommitUrl).post(requestBody).build(), new DefaultCallback() {
                        @Override
                        public BaseNet parseResponse(String response) throws Exception {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseNet>(){}.getType();
                            BaseNet baseNet = gson.fromJson(response,type);
                            // The outcome is decided inside parseResponse: errno 10000 posts
                            // message 1, and any other value posts 2. onErrorCode also posts 2.
                            if (baseNet.getErrno() != 10000) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                            return baseNet;
                        }

                        @Override
                        public void onErrorCode(int errno) {
                            handler.sendEmptyMessage(2);
                        }
                    });

                } catch (JSONException e) {
                    // A JSONException is only logged. No request goes out and the user sees no
                    // toast.
                    LogUtils.logException("ValueTAG.exception",e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is skipped once the activity is finishing. Its class name serves as the fragment
     * tag.
     */
    private synchronized void showDialog(final ThankDialog dialog) {
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
        }
    }

    // 1: commit succeeded, 2: commit failed, 3: existing comment loaded, 4: close, 5: star tags loaded
    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case 1:
                showDialog(new ThankDialog());
                // The activity closes two seconds later through message 4, leaving the thank-you
                // dialog up until then.
                handler.sendEmptyMessageDelayed(4,2000);
                break;
            case 2:
                ToastUtil.showToastResId(this, R.string.commit_fail);
                break;
            case 3:
                // clearStatusViews runs before the null check, so the loading view goes away even
                // when there is no earlier comment and the form stays editable.
                clearStatusViews();
                if (commentItem == null) return;
                int star = commentItem.getStar();
                ratingView.setRating(star);
                // Locks the stars so the earlier rating can't be changed; the chips below are
                // rebuilt from the comment's own segments in yellow, with no click listeners.
                ratingView.setTouchable(false);
                scoreText.setText(String.valueOf(star));
                scoreDescText.setText(scoreDescriptions[star - 1]);

                List<ExInfo.CommentSegment> segments = commentItem.getSegments();
                if (segments != null) {
                    // Removes any chips that message 5 drew if it arrived first. If message 5
                    // arrives later, its null check leaves these chips in place.
                    tagLayout.removeAllViews();
                    for (ExInfo.CommentSegment segment : segments) {
                        int dp = DisplayUtil.dpToPx(tagLayout.getContext(), 1.0F);
                        TextView view = new TextView(tagLayout.getContext());
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = dp * 12;
                        view.setLayoutParams(params);
                        view.setText("#" + segment.getName());
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                        view.setTextColor(Color.parseColor("#ffd600"));
                        view.setPadding(dp * 8, dp * 2, dp * 8, dp * 4);
                        ViewUtils.setBackgroundColor(view, Color.parseColor("#ffd600"));
                        tagLayout.addView(view);
                    }
                }
                if (!TextUtils.isEmpty(commentItem.getContent())) {
                    showCommentText.setText("“"+commentItem.getContent()+"”");
                    showCommentText.setVisibility(View.VISIBLE);
                }
                // Switches the title bar and scroll area to the read-only background, then hides
                // the spinner, input and commit button.
                titleBar.setBackgroundColor(ContextCompat.getColor(this,R.color._1a1b26));
                scrollView.setBackgroundColor(ContextCompat.getColor(this,R.color._1a1b26));
                winSpinner.setVisibility(View.GONE);
                commentEdit.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                break;
            case 4:
                finish();
                break;
            case 5:
                // Matches the initial rating of 4 set in onCreate. When an existing comment was
                // shown first (message 3), its read-only stars and tags stay.
                if (commentItem == null) {
                    showStarTags(4);
                }
                break;
        }
    }

    /**
     * Returns null for an empty JSON object so that commentItem stays null. Other input is parsed
     * with a fresh Gson that lacks this adapter, which keeps the call from re-entering this
     * deserializer, as context.deserialize with CommentItem.class would.
     */
    final class CommentItemDeserializer implements JsonDeserializer<CommentItem> {
        @Override
        public CommentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json.isJsonObject()) {
                JsonObject asJsonObject = json.getAsJsonObject();
                if (asJsonObject == null || asJsonObject.size() == 0) {
                    return null;
                }
            }
            Gson gson = new Gson();
            return gson.fromJson(json, CommentItem.class);
        }
    }
}
