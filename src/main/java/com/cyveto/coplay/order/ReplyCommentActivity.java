/*
 * Shows the user's rating and comment for one order and lets a reply be posted back to the server.
 * On create, a pool thread reads star tag settings from a local JSON file while a request fetches
 * the existing comment. Both results reach the main thread through a weak handler by message code.
 * Code 5 means the tags are loaded, and code 3 means the comment request finished. Committing
 * posts a JSON body, and the result comes back as code 1 (show thanks, then finish after 2 seconds
 * via code 4) or code 2 (error). The fields stars, comment and selectedSegmentIds are shared
 * between these steps.
 */
package com.cyveto.coplay.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.base.ApiUrls;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.FileUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.ThreadPoolManager;
import com.cyveto.sports.common.util.ViewUtils;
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

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyCommentActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    private TextView scoreText;
    private TextView unitText;
    private TextView scoreDescText;
    private ImageRatingView ratingView;

    private FlowLayout tagLayout;

    private EditText commentEdit;
    private TextView commitButton;
    private TextView contentText;

    private OrderItem orderItem;
    private String orderId;
    private long skillId;
    private int quantity;
    /**
     * Written on a pool thread and read on the main thread only after message 5 is handled.
     */
    List<ConfigSetting.Star> stars;
    /**
     * Indexed by star minus one, so a star value must lie in 1 to 5.
     */
    String[] ratingDescriptions = {"超烂啊，各方面都很差", "不满意，比较差",
            "一般般，还需改善", "比较满意", "非常满意，完美"};

    WeakHandler<ReplyCommentActivity> handler;
    /**
     * Null until the comment request succeeds, and stays null if it fails or returns an empty
     * object.
     */
    CommentItem comment;
    /**
     * Ids of the tags the user has tapped on. The set is cleared whenever tags are rebuilt for
     * another star level.
     */
    Set<Long> selectedSegmentIds = new HashSet<>();

    public static void start(Context context, OrderItem item) {
        Intent intent = new Intent(context, ReplyCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_Item", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);

        handler = new WeakHandler<>(this);
        // The order must be passed under the same key that start uses, or the reads below have no
        // item to work on.
        orderItem = (OrderItem) getIntent().getSerializableExtra("order_Item");
        skillId = orderItem.getSkillID();
        orderId = orderItem.getOrderId();
        quantity = orderItem.getQuantity();
        setErrorRootView(findViewById(R.id.errorView));
        scoreText = (TextView) findViewById(R.id.tv_score);
        unitText = (TextView) findViewById(R.id.tv_unit);

        scoreDescText = (TextView) findViewById(R.id.tv_score_desc);
        ratingView = (ImageRatingView) findViewById(R.id.rb_score);
        tagLayout = (FlowLayout) findViewById(R.id.fl_tags);

        commentEdit = (EditText) findViewById(R.id.tv_comment);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        contentText = (TextView) findViewById(R.id.tv_content);

        commitButton.setOnClickListener(this);


        // The default rating of 4 matches the 4-star tags shown once the settings load.
        ratingView.setRating(4);
        ratingView.setOnRatingChangedListener(
                new ImageRatingView.OnRatingChangedListener() {
                    @Override
                    public void onRatingChanged(float rating) {
                        // The float rating is cast down, so 3.5 would show 3-star tags.
                        renderStarTags((int)rating);
                    }
                }
        );

        //读取评分标签配置，完成后显示4星标签
        ThreadPoolManager.execute( new Runnable() {
            @Override
            public void run() {
                String defaultStars = FileUtils.readFile(FileUtils.getStarJsonPath(App.getInstance()), "utf-8").toString();
                Gson gson = new Gson();
                Type type = new TypeToken<List<ConfigSetting.Star>>() {
                }.getType();
                stars = gson.fromJson(defaultStars, type);
                // Tells the main thread the tag settings are ready, instead of touching views from
                // this pool thread.
                handler.sendEmptyMessage(5);
            }
        });

        requestComment();

    }

    private void requestComment() {
        showLoading();
        HttpUrl httpUrl = HttpUrl.parse(ApiUrls.commentUrl).newBuilder().addQueryParameter("order_id", orderId).build();
        Request request = new Request.Builder().url(httpUrl).get().build();
        RequestUtils.enqueue(request, new DefaultCallback() {

                            @Override
                            public BaseNet<CommentItem> parseResponse(String responseString) throws Exception {
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Registers the empty-object handling below for the comment
                                // payload.
                                gsonBuilder.registerTypeAdapter(CommentItem.class, new CommentItemDeserializer());
                                Gson gson = gsonBuilder.create();
                                Type type = new TypeToken<BaseNet<CommentItem>>() {
                                }.getType();
                                return gson.fromJson(responseString, type);
                            }

                            @Override
                            public void onSuccess(Object response) {
                                comment = (CommentItem) response;
                            }

                            @Override
                            public void onFinish() {
                                // Sent on every finish, success or not, so the loading view is
                                // always cleared.
                                handler.obtainMessage(3).sendToTarget();
                            }
                        }

        );
    }


    /**生成评论标签
     * @param star
     */
    private void renderStarTags(int star) {
        scoreText.setText(String.valueOf(star));
        // Only the score and its text change here. The tags below are rebuilt only when the
        // settings are loaded.
        scoreDescText.setText(ratingDescriptions[star - 1]);

        tagLayout.removeAllViews();
        // Selections from the previous star level would not match the new tags, so they are
        // dropped.
        selectedSegmentIds.clear();
        if(stars == null || stars.size() == 0) {
            return;
        }
        for (final ConfigSetting.Star star1: stars) {
            // Keeps only the tags for this star level and this order's skill.
            if(star1.getStar() == star && star1.getSkill_id()==skillId) {
                // One dp in pixels, used as the unit for the margin and padding below: 12 dp right
                // margin, and 8, 2, 8, 4 dp padding.
                int padding = DisplayUtil.dpToPx(tagLayout.getContext(), 1);
                final TextView textView = new TextView(tagLayout.getContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                params.rightMargin = padding * 12;
                textView.setLayoutParams(params);
                textView.setText("#" + star1.getName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(Color.parseColor("#999999"));
                textView.setPadding(padding * 8, padding * 2, padding * 8, padding * 4);
                ViewUtils.setBackgroundColor(textView, Color.parseColor("#999999"));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap toggles the tag between grey (not chosen) and yellow (chosen)
                        // and keeps the id set in step with the colours.
                        long segmentId = star1.getId();
                        if(selectedSegmentIds.contains(segmentId)) {
                            ViewUtils.setBackgroundColor(textView, Color.parseColor("#999999"));
                            textView.setTextColor(Color.parseColor("#999999"));
                            selectedSegmentIds.remove(segmentId);
                        } else {
                            ViewUtils.setBackgroundColor(textView, Color.parseColor("#ffd600"));
                            textView.setTextColor(Color.parseColor("#ffd600"));
                            selectedSegmentIds.add(segmentId);
                        }
                    }
                });
                textView.setTag(star1);
                tagLayout.addView(textView);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                try {
                    JSONObject json = new JSONObject();
                    // Builds the reply body: token, comment id, order id, star, trimmed content,
                    // selected tag ids, and extra.glory.wins copied from the loaded comment.
                    json.put("token", LoginHelper.getLoginValue("user_token"));//用户标识
                    json.put("id", comment.getId());//评论id
                    json.put("order_id",orderId); //订单id
                    int score = (int) ratingView.getRating();
                    json.put("star", score);//评分
                    String commentContent = commentEdit.getText().toString().trim();
                    json.put("content", commentContent);//内容
                    JSONArray segmentsJsonArray = new JSONArray();
                    for(long id: selectedSegmentIds) {
                        segmentsJsonArray.put(id);
                    }
                    // The array is sent even when no tag is selected, as an empty list.
                    json.putOpt("segments", segmentsJsonArray);
                    JSONObject extraJson = new JSONObject();
                    JSONObject extraGloryJson = new JSONObject();
                    extraGloryJson.put("wins", comment.getExtra().wins);
                    extraJson.putOpt("glory", extraGloryJson);
                    json.putOpt("extra", extraJson);
                    String jr = json.toString();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jr);
                    Request request = new Request.Builder().url(ApiUrls.commentCommitUrl).post(body).build();
                    RequestUtils.enqueue(request, new DefaultCallback() {
                                @Override
                                public BaseNet parseResponse(String responseString) throws Exception {
                                    Gson gson = new Gson();
                                    Type pType = new TypeToken<BaseNet>() {}.getType();
                                    BaseNet receiveOrderNet = gson.fromJson(responseString, pType);
                                    // An errno of 10000 counts as success; any other value sends
                                    // message 2 with no error object attached.
                                    if (receiveOrderNet.getErrno() != 10000) {
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                    return receiveOrderNet;
                                }

                                @Override
                                public void onError(NetError error) {
                                    // Transport errors carry the NetError to the main thread for
                                    // display.
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = error;
                                    handler.sendMessage(msg);
                                }

                            }
                    );
                } catch (Exception e) {
                    // Any failure while building the request is logged, and nothing is sent.
                    e.printStackTrace();
                    LogUtils.logException("ValueTAG.exception", e);
                }
                break;
        }
    }


    //生成已选评论标签
    private TextView getTextView(Context context, String text) {
        int padding = DisplayUtil.dpToPx(context, 1);
        TextView textView = new TextView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.rightMargin = padding * 12;
        textView.setLayoutParams(params);
        textView.setText("#" + text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#ffd600"));
        textView.setPadding(padding * 8, padding * 2, padding * 8, padding * 4);
        ViewUtils.setBackgroundColor(textView, Color.parseColor("#ffd600"));
        return textView;
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case 1:
                showThankDialog(new ThankDialog());
                // Leaves the thank dialog up for 2 seconds, then message 4 closes the screen.
                handler.sendEmptyMessageDelayed(4, 2000);
                break;
            case 2:
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            case 3:
                clearStatusViews();
                CommentItem comment = this.comment;
                // With no comment, the screen keeps the default 4-star state.
                if (comment == null ) return;
                int star = comment.getStar();

                ratingView.setRating(star);
                // A comment that already exists shows its saved star and tags and cannot be
                // re-rated.
                ratingView.setTouchable(false);
                scoreText.setText(String.valueOf(star));
                scoreDescText.setText(ratingDescriptions[star - 1]);

                List<ExInfo.CommentSegment> segments = comment.getSegments();
                if (segments != null) {
                    tagLayout.removeAllViews();
                    for (ExInfo.CommentSegment segment : segments) {
                        TextView textView = getTextView(tagLayout.getContext(), segment.getName());
                        tagLayout.addView(textView);
                    }
                }
                contentText.setText(comment.getContent());
                // With no reply yet, the edit box stays open for the user to write one.
                if(TextUtils.isEmpty(comment.getReplay())) {
                    return;
                }
                commentEdit.setText(comment.getReplay());
                // If a reply already exists, it is shown and the edit box and commit button are
                // disabled so it cannot be posted again.
                commentEdit.setFocusable(false);
                commentEdit.setEnabled(false);
                commitButton.setClickable(false);
                commitButton.setBackgroundResource(R.drawable.shape_round_rect_grey_comment);
                break;
            case 4:
                finish();
                break;
            case 5:
                // Default tags are drawn only if the comment has not arrived. If it arrived first,
                // its saved tags are already shown and must not be replaced.
                if (this.comment == null) {
                    renderStarTags(4);
                }
                break;
        }
    }

    private synchronized void showThankDialog(ThankDialog thankDialog) {
        // The delayed or late message may arrive while the activity is closing, so the dialog is
        // not shown then.
        if (isFinishing()) return;
        thankDialog.show(getSupportFragmentManager(), thankDialog.getClass().getName());
    }


    /**
     * Turns an empty JSON object into null rather than a CommentItem with default fields. A new
     * plain Gson is used so this deserializer does not call itself again.
     */
    final class CommentItemDeserializer implements JsonDeserializer {


        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            if(json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                if(object == null || object.size() == 0) return null;
            }
            // Non-object JSON, such as null or a primitive, goes straight to plain Gson.
            return new Gson().fromJson(json, CommentItem.class);
        }
    }

}
