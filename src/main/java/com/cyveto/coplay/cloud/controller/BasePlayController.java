/*
 * Builds a player overlay from the given layout resource and switches its panels: cover mask,
 * initial loading, buffering and definition-switch text, failure feedback, completion,
 * mobile-network prompt, no-network prompt and watermarks. Each show method first hides the panels
 * that could overlap it, then shows its own. Panels kept in view stubs are fetched through
 * CloudUtils.findOrInflate when first shown and stay null in their fields until then, so their
 * hide paths null-check them. The click listener from setClickListener, the hdCloud flag, playMode
 * and the current definition are shared by all panels, so setClickListener and setHdCloud should
 * be called before the show methods that read them.
 */
package com.cyveto.coplay.cloud.controller;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.util.LogUtils;

abstract class BasePlayController implements IPlayController {
    protected static String TAG = "BasePlayController";
    /**
     * Package-private because ButtonTextWatcher reads it to resolve the enabled button color, so
     * it must stay set for as long as a watcher can fire.
     */
    Context context;
    protected View maskLayout;
    private ImageView maskImage;
    private View maskPlayButton;
    private View completionLiveLayout;
    private View completionVodLayout;

    private TextView initLoadingText;
    private TextView initLoadingSpeedText;
    private ImageView logoWatermark;
    private ImageView liveWatermark;
    private ImageView hdWatermark;
    private TextView seekLoadingIntoText;
    private View seekLoadingLayout;
    private View initLoadingLayout;
    private View initLoadingHdCloudLayout;
    private TextView seekLoadingSpeedText;
    protected ViewGroup rootView;
    private TextView switchDefinitionText;
    private DefinitionDisplay currentDefinition;
    private View.OnClickListener clickListener;
    private View noNetworkLayout;
    private ProgressBar seekProgressBar;
    private View mobileNetLayout;
    /**
     * Package-private and read by FeedbackClickListener on click; it is assigned only in
     * showFailedLayout, so it is null until the failure panel has been shown once.
     */
    EditText feedbackInput;
    private View feedbackLayout;
    /**
     * Kept so the next showFailedLayout call can detach the previous watcher before attaching a
     * new one; without that, each failure would add one more watcher to the input.
     */
    private ButtonTextWatcher feedbackWatcher;
    /**
     * Read by showInitLoadingLayout and setWatermarkVisible.
     */
    protected boolean hdCloud;
    /**
     * Fixed at construction. A value of 1 picks the live completion panel and shows the live
     * watermark, and 2 removes the spinner drawable in showBuffering. Any value other than 1 gets
     * the VOD completion panel.
     */
    private int playMode;

    /**
     * The layout is inflated with no parent, so layout parameters on its root element take effect
     * only once the caller adds getContainer() to a view group. Views inside view stubs are not
     * looked up here; each is resolved when its panel is first shown.
     */
    public BasePlayController(Context context, int layoutId, int playMode) {
        this.context = context;
        this.playMode = playMode;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (ViewGroup) inflater.inflate(layoutId, null);
        initMaskViews();
        initLoadingLayout = rootView.findViewById(R.id.play_ctrl_init_loading);
        initLoadingText = (TextView) rootView.findViewById(R.id.play_ctrl_initloading_text);
        initLoadingHdCloudLayout = rootView.findViewById(R.id.play_ctrl_initloading_hd_cloud_layout);
        initLoadingSpeedText = (TextView) rootView.findViewById(R.id.play_ctrl_initloading_net_speed_text);
        seekLoadingSpeedText = (TextView) rootView.findViewById(R.id.play_ctrl_small_seekloading_rxbates_text);
        seekLoadingLayout = rootView.findViewById(R.id.play_ctrl_small_seekloading_layout);

        seekLoadingIntoText = (TextView) rootView.findViewById(R.id.play_ctrl_small_seekloading_into_text);
        seekProgressBar = (ProgressBar) rootView.findViewById(R.id.play_ctrl_seek_loading_progressbar);
        logoWatermark = (ImageView) rootView.findViewById(R.id.play_ctrl_logo_watermark_img);
        liveWatermark = (ImageView) rootView.findViewById(R.id.play_ctrl_live_watermark_img);
        hdWatermark = (ImageView) rootView.findViewById(R.id.play_ctrl_watermark_hd_img);
        switchDefinitionText = (TextView) rootView.findViewById(R.id.play_ctrl_switch_definition_text);
    }

    /**
     * Null until setDefinition, showSwitchDefinitionLoadingView or updateSwitchDefinitionState
     * stores a definition. A null passed to setDefinition or updateSwitchDefinitionState keeps the
     * previous value.
     */
    public final DefinitionDisplay getDefinition() {
        return currentDefinition;
    }

    @Override
    public final ViewGroup getContainer() {
        return rootView;
    }

    /**
     * The mask play button gets the listener at once. The other panels receive it only when they
     * are next shown, so a panel already on screen keeps the listener it was given earlier.
     */
    @Override
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        maskPlayButton.setOnClickListener(listener);
    }

    /**
     * Hides seek loading, controls and init loading, then shows the mask. maskUrl is passed to
     * ImageLoader as the image source, with play_ctrl_default_mask as the fallback.
     */
    @Override
    public void showMaskLayout(String maskUrl) {
        LogUtils.debug(TAG, "showMaskLayout");
        dismissSeekLoadingLayout();
        hideControls();
        dismissInitLoadingLayout();
        maskLayout.setVisibility(View.VISIBLE);
        // On a null or empty maskUrl the mask keeps whatever image it already had.
        if (!TextUtils.isEmpty(maskUrl)) {
            ImageLoader.displayImage(maskImage, maskUrl, R.drawable.play_ctrl_default_mask);
        }
    }

    /**
     * findViewById yields null when the layout has no play_ctrl_mask_layout; this check keeps
     * hideMask usable in that case.
     */
    public void hideMask() {
        if (maskLayout != null) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every other panel and menu, then shows init loading. Call setHdCloud first, because
     * hdCloud picks which loading content appears.
     */
    @Override
    public final void showInitLoadingLayout() {
        LogUtils.debug(TAG, "showInitLoadingLayout");
        hideMask();
        hideCompletionLayouts();
        dismissNetWorkDisableView();
        dismissMobileNetLayout();
        hideFeedbackLayout();
        hideControls();
        hideDefinitionMenu();
        hideShareMenu();
        initLoadingLayout.setVisibility(View.VISIBLE);
        // Both branches set both views, so the hd-cloud layout and the plain loading text are
        // never visible together.
        if (hdCloud) {
            initLoadingHdCloudLayout.setVisibility(View.VISIBLE);
            initLoadingText.setVisibility(View.GONE);
        } else {
            initLoadingHdCloudLayout.setVisibility(View.GONE);
            initLoadingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void dismissInitLoadingLayout() {
        LogUtils.debug(TAG, "dismissInitLoadingLayout");
        initLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached, so the
     * speed goes only to the loading panel on screen: one, both or neither. A rate of 12.5 is
     * written as "12.5KB/s".
     */
    @Override
    public final void setNetworkSpeed(float rate) {
        if (initLoadingSpeedText.isShown()) {
            initLoadingSpeedText.setText(rate + "KB/s");
        }

        if (seekLoadingSpeedText.isShown()) {
            seekLoadingSpeedText.setText(rate + "KB/s");
        }
    }

    /**
     * applyDefinitionText runs before the null check, so subclasses receive null too. A null
     * definition shows loading_hard and keeps currentDefinition. Quality 0 or 21 and above shows
     * switch_definition_to with the title; for example quality 0 or 25 gives that text, while
     * quality 10 or a negative value gives loading_hard.
     */
    @Override
    public final void setDefinition(DefinitionDisplay definition) {
        applyDefinitionText(definition);
        if (definition == null) {
            initLoadingText.setText(R.string.loading_hard);
            return;
        }
        currentDefinition = definition;
        if (definition.getQuality() == 0 || definition.getQuality() >= 21) {
            initLoadingText.setText(context.getString(R.string.switch_definition_to, definition.getTitle()));
        } else {
            initLoadingText.setText(R.string.loading_hard);
        }
    }

    /**
     * Called by setDefinition with the same argument, which may be null.
     */
    protected abstract void applyDefinitionText(DefinitionDisplay definition);

    @Override
    public void markPlaybackEnded() {

    }

    /**
     * Clears the overlays that cover playback but leaves the failure, completion and control
     * panels as they are.
     */
    @Override
    public void showPlaying() {
        hideMask();
        dismissInitLoadingLayout();
        dismissSeekLoadingLayout();
        dismissNetWorkDisableView();
        dismissMobileNetLayout();
    }

    /**
     * Hides the other overlays and shows the failure panel. errorCode is handed to the commit
     * button's listener.
     */
    @Override
    public final void showFailedLayout(boolean netError, final int errorCode) {
        LogUtils.debug(TAG, "showFailedLayout");
        dismissNetWorkDisableView();
        dismissMobileNetLayout();
        dismissSeekLoadingLayout();
        dismissInitLoadingLayout();
        hideMask();
        hideDefinitionMenu();
        hideShareMenu();
        LogUtils.debug(TAG, "showFeedbackFailedView");
        // On a null result nothing below runs, so the panel stays hidden and feedbackInput keeps
        // its earlier value.
        feedbackLayout = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_failed_feedback_viewStub, R.id.play_ctrl_failed_feedback_subTree);
        if (feedbackLayout != null) {
            feedbackLayout.setVisibility(View.VISIBLE);
            feedbackInput = (EditText) rootView.findViewById(R.id.play_ctrl_failed_mobile_no_text);
            final Button commitButton = (Button) rootView.findViewById(R.id.play_ctrl_failed_commit_button);
            View replayView = rootView.findViewById(R.id.play_ctrl_failed_replay_view);
            final TextView feedbackText = (TextView) rootView.findViewById(R.id.play_ctrl_failed_feedback_text);
            final View inputLayout = rootView.findViewById(R.id.play_ctrl_faied_feedback_input_layout);
            // Each call resets the panel to its collapsed state: the input layout is hidden and
            // the prompt text restored.
            inputLayout.setVisibility(View.GONE);
            feedbackText.setText(R.string.play_error_feedback);
            replayView.setOnClickListener(clickListener);
            // A new listener per call carries this call's errorCode; setOnClickListener replaces
            // the one from the previous failure.
            commitButton.setOnClickListener(new FeedbackClickListener(this, errorCode, feedbackText, inputLayout));
            // Removing the earlier watcher first leaves a single watcher on the input after
            // repeated failures.
            if (feedbackWatcher != null) {
                feedbackInput.removeTextChangedListener(feedbackWatcher);
            }
            feedbackWatcher = new ButtonTextWatcher(this, commitButton);
            feedbackInput.addTextChangedListener(feedbackWatcher);
        }
    }

    /**
     * Null when the failure panel was never shown or is hidden now; otherwise the current input,
     * which may be empty.
     */
    @Override
    public final String getFeedbackInputText() {
        return feedbackLayout != null && feedbackLayout.getVisibility() == View.VISIBLE ? feedbackInput.getText().toString() : null;
    }

    /**
     * A null text is ignored. The text is only written while the failure panel is visible.
     */
    @Override
    public final void setFeedbackInputText(String text) {
        if (text != null && feedbackLayout != null && feedbackLayout.getVisibility() == View.VISIBLE) {
            feedbackInput.setText(text);
        }
    }

    /**
     * Only called from showInitLoadingLayout and showMobileNetLayout in this class.
     */
    private void hideFeedbackLayout() {
        if (feedbackLayout != null) {
            feedbackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Live mode only reveals its panel. Other modes fill the VOD panel's title and retry label
     * from resources and wire the retry and share images to the shared click listener on every
     * call, so one listener receives both and can tell them apart by view id.
     */
    @Override
    public final void showCompletionLayout() {
        LogUtils.debug(TAG, "showCompletionLayout");
        hideMask();
        dismissSeekLoadingLayout();
        dismissInitLoadingLayout();
        hideControls();
        hideShareMenu();
        hideDefinitionMenu();
        if (playMode == 1) {
            completionLiveLayout = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_completion_live_viewStub, R.id.play_ctrl_completion_live_subTree);
            if (completionLiveLayout != null) {
                completionLiveLayout.setVisibility(View.VISIBLE);
            }
        } else {
            String title = context.getString(R.string.play_ctrl_completion_text);
            String retryText = context.getString(R.string.replay);

            LogUtils.debug(TAG, "showVodCompletionLayout");
            completionVodLayout = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_completion_viewStub, R.id.play_ctrl_completion_subTree);
            if (completionVodLayout != null) {
                completionVodLayout.setVisibility(View.VISIBLE);
                ((TextView) completionVodLayout.findViewById(R.id.play_ctrl_completion_text)).setText(title);
                completionVodLayout.findViewById(R.id.play_ctrl_completion_retry_img).setOnClickListener(clickListener);
                completionVodLayout.findViewById(R.id.play_ctrl_completion_share_img).setOnClickListener(clickListener);
                ((TextView) completionVodLayout.findViewById(R.id.play_ctrl_completion_retry_text)).setText(retryText);
            }
        }

    }

    /**
     * isShown also needs every ancestor visible, so while rootView itself is hidden or detached
     * these layouts stay VISIBLE and reappear with it.
     */
    private void hideCompletionLayouts() {
        if (completionLiveLayout != null && completionLiveLayout.isShown()) {
            completionLiveLayout.setVisibility(View.GONE);
        }
        if (completionVodLayout != null && completionVodLayout.isShown()) {
            completionVodLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag. It takes effect on the next showInitLoadingLayout() or
     * setWatermarkVisible().
     */
    @Override
    public final void setHdCloud(boolean hdCloud) {
        this.hdCloud = hdCloud;
    }

    /**
     * Also hides the feedback and completion panels. The checkbox listener is replaced on each
     * call and writes CloudUtils.setHdCloudEnabled only; this controller's hdCloud field changes
     * only through setHdCloud. Both play buttons share clickListener.
     */
    @Override
    public final void showMobileNetLayout() {
        LogUtils.debug(TAG, "showMobileNetLayout");
        hideMask();
        dismissInitLoadingLayout();
        hideCompletionLayouts();
        dismissNetWorkDisableView();
        hideDefinitionMenu();
        hideShareMenu();
        hideFeedbackLayout();
        mobileNetLayout = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_mobile_network_viewStub, R.id.play_ctrl_mobile_network_subTree);
        if (mobileNetLayout != null) {
            mobileNetLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.play_ctrl_3g_continue_play_btn).setOnClickListener(clickListener);
            rootView.findViewById(R.id.play_ctrl_small_mobile_net_play_img).setOnClickListener(clickListener);
            ((CheckBox) rootView.findViewById(R.id.play_ctrl_3g_play_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CloudUtils.setHdCloudEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Unlike dismissNetWorkDisableView there is no isShown check, so the panel is hidden even
     * while an ancestor is hidden.
     */
    @Override
    public final void dismissMobileNetLayout() {
        LogUtils.debug(TAG, "dismissMobileNetLayout");
        if (mobileNetLayout != null) {
            mobileNetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty label falls back to network_disable_try_agine. The completion and failure
     * panels are left as they are. The retry and settings layouts share clickListener, so that
     * listener receives both.
     */
    @Override
    public final void showNetWorkDisableView(String label) {
        LogUtils.debug(TAG, "showNetWorkDisableView");
        hideMask();
        dismissInitLoadingLayout();
        dismissMobileNetLayout();
        hideShareMenu();
        hideDefinitionMenu();

        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.network_disable_try_agine);
        }

        LogUtils.debug(TAG, "showNoNetworkLayout");
        noNetworkLayout = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_no_network_viewStub, R.id.play_ctrl_no_network_subTree);
        if (noNetworkLayout != null) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.findViewById(R.id.play_ctrl_failed_retry_layout).setOnClickListener(clickListener);
            noNetworkLayout.findViewById(R.id.play_ctrl_no_network_setting_layout).setOnClickListener(clickListener);

            ((TextView) noNetworkLayout.findViewById(R.id.play_ctrl_failed_setting_replay_text)).setText(label);
        }
    }

    /**
     * Same isShown caveat as hideCompletionLayouts.
     */
    @Override
    public final void dismissNetWorkDisableView() {
        if (noNetworkLayout != null && noNetworkLayout.isShown()) {
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * define must be non-null, since every branch reads its title. autoSwitch shows the buffering
     * layout with the network message. buffering only rewrites its text, which is seen only if
     * showBuffering already made the layout visible. Otherwise the separate switchDefinitionText
     * is shown with the title wrapped in a red font tag through Html.fromHtml.
     */
    @Override
    public void showSwitchDefinitionLoadingView(DefinitionDisplay define, boolean autoSwitch, boolean buffering) {
        LogUtils.debug(TAG, "showSwitchDefinitionLoadingView");
        currentDefinition = define;
        if (autoSwitch) {
            seekLoadingLayout.setVisibility(View.VISIBLE);
            seekLoadingIntoText.setText(context.getString(R.string.network_not_good_switch_definition_audio, define.getTitle()));
        } else if (buffering) {
            seekLoadingIntoText.setText(context.getString(R.string.switching_to_definition, define.getTitle()));
        } else {
            switchDefinitionText.setVisibility(View.VISIBLE);
            switchDefinitionText.setText(Html.fromHtml("正在切换到<font color='#ff0000'>" + currentDefinition.getTitle() + "</font>画质，请稍候..."));
        }
    }

    /**
     * In playMode 2 the indeterminate drawable is set to null and this class never restores it.
     * The text is reset to loading_hard, replacing any switch message written by
     * showSwitchDefinitionLoadingView.
     */
    @Override
    public final void showBuffering() {
        LogUtils.debug(TAG, "showSeekLoadingLayout");
        seekLoadingLayout.setVisibility(View.VISIBLE);
        if (playMode == 2) {
            seekProgressBar.setIndeterminateDrawable(null);
        }

        seekLoadingIntoText.setText(R.string.loading_hard);
    }

    @Override
    public final void dismissSeekLoadingLayout() {
        LogUtils.debug(TAG, "dismissSeekLoadingLayout");
        seekLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the definition switch text shown by showSwitchDefinitionLoadingView.
     */
    @Override
    public final void dismissSwitchDefinitionInfo() {
        LogUtils.debug(TAG, "dismissSwitchDefinitionInfo");
        if (switchDefinitionText.getVisibility() == View.VISIBLE) {
            switchDefinitionText.setVisibility(View.GONE);
        }
    }

    /**
     * A null definition is ignored entirely, so the buffering layout stays as it was. Otherwise
     * the definition is stored and any visible buffering layout is hidden before the result text
     * is written.
     */
    @Override
    public void updateSwitchDefinitionState(boolean success, DefinitionDisplay definition) {
        if (definition == null) {
            return;
        }
        currentDefinition = definition;
        if (seekLoadingLayout.getVisibility() == View.VISIBLE) {
            seekLoadingLayout.setVisibility(View.GONE);
        }
        LogUtils.debug(TAG, "updateSwitchDefinitionState");
        // Only the text changes. It is seen only if showSwitchDefinitionLoadingView made the view
        // visible and dismissSwitchDefinitionInfo has not hidden it yet.
        if (success) {
            switchDefinitionText.setText(Html.fromHtml("成功切换到<font color='#ff0000'>" + definition.getTitle() + "</font>画质"));
        } else {
            switchDefinitionText.setText("切换清晰度失败");
        }
    }

    /**
     * The live watermark follows playMode alone. The logo and HD watermarks follow visible, and HD
     * also needs hdCloud.
     */
    @Override
    public final void setWatermarkVisible(boolean visible) {
        if (playMode == 1) {
            liveWatermark.setVisibility(View.VISIBLE);
        } else {
            liveWatermark.setVisibility(View.GONE);
        }
        if (visible) {
            logoWatermark.setVisibility(View.VISIBLE);
            hdWatermark.setVisibility(hdCloud ? View.VISIBLE : View.GONE);
        } else {
            logoWatermark.setVisibility(View.GONE);
            hdWatermark.setVisibility(View.GONE);
        }
    }

    /**
     * Reads rootView, so it must run after rootView is set; the constructor calls it right after
     * inflation.
     */
    protected final void initMaskViews() {
        maskLayout = rootView.findViewById(R.id.play_ctrl_mask_layout);
        maskImage = (ImageView) rootView.findViewById(R.id.play_ctrl_mask_img);
        maskPlayButton = rootView.findViewById(R.id.play_ctrl_mask_play_img);
    }
}
