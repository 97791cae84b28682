/*
 * Drives the full-screen playback overlay. The constructor takes rootView from the base class
 * layout, attaches it to the container so it fills it, looks up every control and configures them
 * by playMode: mode 1 shows the danmaku button and prepares the danmaku view, mode 2 hides the
 * danmaku, next and share buttons, and any other mode hides only the danmaku button. All buttons
 * report to one View.OnClickListener, while definition rows report through OnControllerListener
 * via DefinitionAdapter. Menus and the one-time HD cloud tips animate in and out, and a handler
 * message hides the tips after three seconds.
 */
package com.cyveto.coplay.cloud.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import bf.cloud.android.base.BFVRConst;

import com.cyveto.coplay.bean.DefinitionDisplay;
import com.cyveto.coplay.cloud.R;
import com.cyveto.coplay.cloud.adapter.DefinitionAdapter;
import com.cyveto.coplay.cloud.util.CloudUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

class PlayFullScreenController extends BasePlayController implements IHandlerMessage {

    /**
     * Message id for the delayed dismissal of the HD cloud tips; it only has to differ from any
     * other what value sent to handler.
     */
    private static final int HANDLER_MSG_DO_DISMISS_HD_CLOUD_TIPS = 20170213;

    private View controllerLayout;
    private IPlayController.OnControllerListener controllerListener;
    private Context viewContext;
    private View topLayout;
    private View bottomLayout;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private TextView titleText;
    private TextView definitionText;
    private ImageView vrModeButton;
    private ImageView danmuButton;
    private View hdCloudTipsLayout;
    private View nextImage;
    private ImageView playImage;
    private View backImage;
    private View vrGyroImage;
    private View vrGlassesImage;
    private View fullscreenShareImage;
    private View collectImage;
    private View seqMenuText;
    /**
     * Only the values 0, 1 and 2 change behaviour here: the constructor branches on 1 and 2, and
     * setNextEnabled acts only for 0.
     */
    private int playMode;
    /**
     * Static and public, so every instance shares it: once any controller has shown the HD cloud
     * tips, later controllers skip them until something resets the flag.
     */
    public static boolean hasShownTips = false;
    private RecyclerView definitionRecycler;
    private DefinitionAdapter definitionAdapter;
    /**
     * Kept so that showShareMenu can attach the same listener to share items, which exist only
     * after the share menu stub is inflated.
     */
    private View.OnClickListener viewClickListener;
    /**
     * Null until the first showShareMenu inflates it, which is why hideShareMenu checks for null.
     */
    private View shareMenuView;
    /**
     * Built around this controller as its IHandlerMessage, and handlerCallback processes its
     * messages.
     */
    private Handler handler;
    private RelativeLayout definitionMenuLayout;
    /**
     * Tracks the last value passed to setDanmakuEnabled, starting as true.
     */
    private boolean danmakuEnabled = true;
    private IDanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private Duration duration;

    /**
     * Constructing the controller also attaches it, because rootView is added to the given
     * container here and no separate attach call is needed.
     */
    @SuppressLint("InflateParams") PlayFullScreenController(Context context, ViewGroup container, int playMode) {
        super(context, R.layout.play_controller_fullscreen_layout, playMode);
        TAG = "PlayFullScreenController";
        this.playMode = playMode;
        viewContext = context;

        handler = new WeakHandler<>(this);

        // MATCH_PARENT in both directions, so the overlay covers the whole container.
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParam);
        container.addView(rootView);

        controllerLayout = rootView.findViewById(R.id.full_ctrl_controller_layout);
        topLayout = rootView.findViewById(R.id.full_ctrl_top_layout);
        bottomLayout = rootView.findViewById(R.id.full_ctrl_bottom_layout);
        seekBar = (SeekBar) rootView.findViewById(R.id.full_ctrl_seekbar);
        positionText = (TextView) rootView.findViewById(R.id.full_ctrl_position_text);
        durationText = (TextView) rootView.findViewById(R.id.full_ctrl_duration_text);
        titleText = (TextView) rootView.findViewById(R.id.play_ctrl_full_title_text);
        definitionText = (TextView) rootView.findViewById(R.id.full_ctrl_difination_text);
        vrModeButton = (ImageView) rootView.findViewById(R.id.full_ctrl_vr_mode_button);
        danmuButton = (ImageView) rootView.findViewById(R.id.full_ctrl_danmu_button);
        hdCloudTipsLayout = rootView.findViewById(R.id.play_ctrl_full_hd_cloud_tips_layout);

        nextImage = rootView.findViewById(R.id.full_ctrl_next_img);
        playImage = (ImageView) rootView.findViewById(R.id.full_ctrl_play_img);
        backImage = rootView.findViewById(R.id.full_ctrl_back_image);
        vrGyroImage = rootView.findViewById(R.id.full_ctrl_VrGyro_img);
        vrGlassesImage = rootView.findViewById(R.id.full_ctrl_VrGlasses_img);
        fullscreenShareImage = rootView.findViewById(R.id.full_ctrl_fullscreen_share_img);
        collectImage = rootView.findViewById(R.id.full_ctrl_collect_img);
        seqMenuText = rootView.findViewById(R.id.full_ctrl_seq_menu_text);
        initMaskViews();

        definitionRecycler = (RecyclerView) rootView.findViewById(R.id.definition_menu_recyclerview);
        // A vertical, non-reversed list, so definitions appear from top to bottom in list order.
        LinearLayoutManager manager = new LinearLayoutManager(viewContext, LinearLayoutManager.VERTICAL, false);
        definitionRecycler.setLayoutManager(manager);
        definitionRecycler.setItemAnimator(new DefaultItemAnimator());

        definitionMenuLayout = (RelativeLayout) rootView.findViewById(R.id.definition_menu_layout);

        danmakuView = (IDanmakuView) rootView.findViewById(R.id.danmaku_view);

        // Mode 1 is the only mode that sets up danmaku; in the other modes danmakuContext stays
        // null and the danmaku view is never prepared.
        if (playMode == 1) {
            danmuButton.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.GONE);

            danmakuContext = DanmakuContext.create();
            HashMap<Integer, Integer> maxNumMap = new HashMap<>();
            maxNumMap.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
            // Overlap prevention is turned on for right-to-left scrolling items and top-fixed
            // items; other types keep the library default.
            HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
            overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
            overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
            // The context is fully configured before the prepare call below, which receives it.
            danmakuContext
                    .setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(1.2f)
                    .setScaleTextSize(1.2f)
                    .setMaximumLines(maxNumMap)
                    .preventOverlapping(overlappingEnablePair);

            duration = new Duration(6 * 1000);
            danmakuView.setVisibility(View.VISIBLE);
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override public void updateTimer(DanmakuTimer timer) {}

                @Override public void drawingFinished() {}

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {}

                // start is issued from prepared, so danmaku playback begins only once the view has
                // finished preparing.
                @Override public void prepared() {
                    danmakuView.start();
                }
            });
            // The parser yields an empty Danmakus collection, so the view starts with nothing on
            // screen and any items must be added to it later.
            danmakuView.prepare(new BaseDanmakuParser() {
                @Override protected IDanmakus parse() {
                    return new Danmakus();
                }
            }, danmakuContext);

        } else if (playMode == 2) {
            danmuButton.setVisibility(View.GONE);
            nextImage.setVisibility(View.GONE);

            fullscreenShareImage.setVisibility(View.GONE);
        } else {
            danmuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }


    @Override
    public final void setClickListener(View.OnClickListener listener) {
        // The base class wires its own views first. This method then adds the full-screen buttons
        // and remembers the listener for the share items that are inflated later.
        super.setClickListener(listener);
        viewClickListener = listener;
        seqMenuText.setOnClickListener(listener);
        playImage.setOnClickListener(listener);
        nextImage.setOnClickListener(listener);
        backImage.setOnClickListener(listener);
        vrGyroImage.setOnClickListener(listener);
        vrGlassesImage.setOnClickListener(listener);
        fullscreenShareImage.setOnClickListener(listener);
        collectImage.setOnClickListener(listener);
        definitionText.setOnClickListener(listener);
        vrModeButton.setOnClickListener(listener);
        danmuButton.setOnClickListener(listener);
    }

    @Override
    public final void showMaskLayout(String maskUrl) {
        super.showMaskLayout(maskUrl);
    }

    @Override
    public final void showPauseLayout() {
        playImage.setImageResource(R.drawable.control_start_selector);
    }

    @Override
    public final void showPlaying() {
        super.showPlaying();
        playImage.setImageResource(R.drawable.control_pause_selector);
    }

    /**
     * Times are in milliseconds and formatted by CloudUtils.formatTime. Example: position 65,000
     * and duration 3,725,000 show 01:05 and 01:02:05, and the seek bar max becomes 3,725,000 so
     * progress uses the same units. Secondary progress is set to the position as well.
     */
    @Override
    public final void updateProgress(int position, int duration) {
        positionText.setText(CloudUtils.formatTime(position));
        durationText.setText(CloudUtils.formatTime(duration));
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        seekBar.setSecondaryProgress(position);
    }

    @Override
    public final void setPosition(int position) {
        positionText.setText(CloudUtils.formatTime(position));
    }

    @Override
    public final void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Hides the HD cloud tips at once, then slides the top and bottom bars out. controllerLayout
     * becomes GONE only when the bottom animation ends, so isControlsShown still returns true
     * while the bars are leaving.
     */
    @Override
    public final void hideControls() {
        if (hdCloudTipsLayout.getVisibility() == View.VISIBLE) {
            hdCloudTipsLayout.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(viewContext, R.anim.play_ctrl_top_out);
        topLayout.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(viewContext, R.anim.play_ctrl_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                controllerLayout.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        bottomLayout.startAnimation(animation);
    }

    @Override
    public final void showControls() {
        // controllerLayout is made visible before the slide-in animations start so that they can
        // be seen, and any open definition or share menu is closed first.
        controllerLayout.setVisibility(View.VISIBLE);
        hideDefinitionMenu();
        hideShareMenu();

        Animation animation = AnimationUtils.loadAnimation(viewContext, R.anim.play_ctrl_top_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.debug(TAG, "显示tips hasShowTipsWhenControllerShowed = " + hasShownTips + ", isSHowHDCloud = " + hdCloud);
                // The tips appear only once across all instances, and only when the base class
                // reports hdCloud. Removing pending messages first leaves exactly one dismissal
                // scheduled, 3000 ms after the tips appear.
                if (!hasShownTips && hdCloud) {
                    hasShownTips = true;
                    hdCloudTipsLayout.setVisibility(View.VISIBLE);
                    handler.removeMessages(HANDLER_MSG_DO_DISMISS_HD_CLOUD_TIPS);
                    handler.sendEmptyMessageDelayed(HANDLER_MSG_DO_DISMISS_HD_CLOUD_TIPS, 3000);

                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        topLayout.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(viewContext, R.anim.play_ctrl_bottom_in);
        bottomLayout.startAnimation(animation);
    }

    @Override
    public final boolean hideDefinitionMenu() {
        // With no menu open this returns false, so the caller can tell that nothing was closed.
        if (definitionMenuLayout.getVisibility() != View.VISIBLE) { return false; }

        // Slides the menu right by its own width over 300 ms. It turns GONE only when the
        // animation ends, so it still counts as shown until then, although this method has already
        // returned true.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                definitionMenuLayout.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        definitionMenuLayout.startAnimation(animation);
        return true;
    }

    @Override
    public final boolean hideShareMenu() {
        if (shareMenuView == null || shareMenuView.getVisibility() != View.VISIBLE) { return false; }

        // Uses the same slide-out as the definition menu: 300 ms to the right, then GONE when the
        // animation ends.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                shareMenuView.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        shareMenuView.startAnimation(animation);
        return true;

    }


    @Override
    public final void setVrMode(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        // In VR both mode buttons appear and one is selected: a two-eye display selects the
        // glasses button, single-eye gyroscope control selects the gyro button, and touch or any
        // other control mode selects neither.
        if (isVr) {
            vrGyroImage.setVisibility(View.VISIBLE);
            vrGlassesImage.setVisibility(View.VISIBLE);

            if (eyeNum == BFVRConst.EyeNum.DOUBLE) {
                vrGlassesImage.setSelected(true);
                vrGyroImage.setSelected(false);
            } else {
                if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
                    vrGlassesImage.setSelected(false);
                    vrGyroImage.setSelected(true);
                } else if (controlMode == BFVRConst.ControlMode.TOUCH) {
                    vrGlassesImage.setSelected(false);
                    vrGyroImage.setSelected(false);
                } else {
                    vrGlassesImage.setSelected(false);
                    vrGyroImage.setSelected(false);
                }
            }

        } else {
            // Outside VR the buttons are hidden, but their selected state is left as it was.
            vrGyroImage.setVisibility(View.GONE);
            vrGlassesImage.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setBufferProgress(int percentage) {}

    @Override
    public final void cancelHideTimer() {
        // Removes every pending message on this handler, including a scheduled HD tips dismissal,
        // so tips shown just before this call stay visible until hideControls hides them.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean isControlsShown() {
        // isShown is true only when the layout and all its ancestors are visible and it is
        // attached to a window.
        return controllerLayout.isShown();
    }

    @Override
    public final boolean isCollected() {
        // The collected flag is stored as the selected state of the collect image.
        return collectImage.isSelected();
    }

    @Override
    public final void setCollected(boolean collected) {
        collectImage.setSelected(collected);
    }

    @Override
    public final void setSeqMenuVisible(boolean visible) {
        this.seqMenuText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setNextEnabled(boolean enabled) {
        // Acts only in mode 0 and reads the sequence menu's visibility, so setSeqMenuVisible must
        // run first. When that menu is hidden, the next button is hidden and enabled is ignored.
        if (playMode == 0) {
            if (seqMenuText.getVisibility() == View.GONE) {
                nextImage.setVisibility(View.GONE);
            } else {
                nextImage.setVisibility(View.VISIBLE);
                nextImage.setEnabled(enabled);
            }
        }
    }

    @Override
    public final void setCollectVisible(boolean visible) {
        collectImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setSeekBarEnabled(boolean hidden, boolean enabled) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout; enabled is applied only
        // when the bar is shown.
        if (hidden) {
            seekBar.setVisibility(View.INVISIBLE);
            positionText.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            positionText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);

            seekBar.setEnabled(enabled);
        }
    }

    @Override
    public final void hideMask() {
        super.hideMask();
    }

    @Override
    public final void setDefinitionList(ArrayList<DefinitionDisplay> definitions) {
        // A current definition from the base class is needed to mark the selected row. With no
        // list, an empty list or no current definition, the menu stays closed.
        if (definitions == null || definitions.size() == 0 || getDefinition() == null) { return; }

        // Slides the menu in from the right by its own width over 300 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        definitionMenuLayout.startAnimation(animation);
        definitionMenuLayout.setVisibility(View.VISIBLE);

        // The adapter is created once and reused. The listener is passed again on each call, so it
        // follows the latest setControllerListener.
        if (definitionAdapter == null) {
            definitionAdapter = new DefinitionAdapter(viewContext);
            definitionRecycler.setAdapter(definitionAdapter);
        }
        String selected = getDefinition().getTitle();

        definitionAdapter.setListener(controllerListener);
        definitionAdapter.setDefinitions(definitions, selected);
        // The controls are hidden so that the menu replaces them, and showControls later closes
        // the menu again.
        controllerLayout.setVisibility(View.GONE);
    }

    @Override
    public final void setModeButton(boolean visible, boolean isVrMode) {
        vrModeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Example: in VR mode the button shows the 2d drawable, otherwise the vr drawable. The
            // icon is left unchanged while the button is hidden.
            vrModeButton.setImageResource(isVrMode ? R.drawable.play_ctrl_mode_2d : R.drawable.play_ctrl_mode_vr);
        }
    }

    @Override
    public final void setShareVisible(boolean visible) {
        if (fullscreenShareImage != null) {
            fullscreenShareImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setBackVisible(boolean visible) {
    }

    @Override
    public final boolean isDefinitionMenuShown() {
        return definitionMenuLayout != null && definitionMenuLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public final boolean isFullScreen() {
        // Always true, which marks this implementation as the full-screen one.
        return true;
    }

    @Override
    protected final void applyDefinitionText(DefinitionDisplay display) {
        // A null display hides the label. The adapter's highlight is updated only while the menu
        // list is on screen; otherwise it comes from getDefinition the next time setDefinitionList
        // runs.
        if (display == null) {
            definitionText.setVisibility(View.GONE);
        } else {
            definitionText.setVisibility(View.VISIBLE);
            definitionText.setText(display.getTitle());
            if (definitionRecycler.isShown() && definitionAdapter != null) {
                definitionAdapter.setSelectedTitle(display.getTitle());
            }
        }
    }

    @Override
    public final void showSwitchDefinitionLoadingView(DefinitionDisplay display, boolean autoSwitch, boolean buffering) {
        applyDefinitionText(display);
        super.showSwitchDefinitionLoadingView(display, autoSwitch, buffering);
    }

    @Override
    public final void updateSwitchDefinitionState(boolean success, DefinitionDisplay definition) {
        // A null definition skips everything, including the base class update. Otherwise the label
        // changes whether or not the switch succeeded, and this happens before the base class
        // handles the result.
        if (definition != null) {
            applyDefinitionText(definition);
            super.updateSwitchDefinitionState(success, definition);
        }
    }

    @Override
    public final void setDanmakuEnabled(boolean enabled) {
        // Disabling clears the danmaku already on screen. Enabling only changes the icon and the
        // flag and does not restart anything on the view.
        if (enabled) {
            danmakuEnabled = true;
            danmuButton.setImageResource(R.drawable.danmu_open);
        } else {
            danmakuEnabled = false;
            danmuButton.setImageResource(R.drawable.danmu_close);
            danmakuView.clearDanmakusOnScreen();
        }
    }


    @Override
    public final void setControllerListener(IPlayController.OnControllerListener listener) {
        this.controllerListener = listener;
    }

    @Override
    public final void showShareMenu() {
        // findOrInflate inflates the stub on the first call and finds the same view afterwards, so
        // the share item listeners below are simply reattached each time. They use
        // viewClickListener, so setClickListener must come first.
        shareMenuView = CloudUtils.findOrInflate(rootView, R.id.play_ctrl_fullscreen_share_menu_stub, R.id.play_ctrl_fullscreen_share_menu_subTree);
        if (shareMenuView != null) {
            LogUtils.debug("shz", "showShareMenuLayout");
            shareMenuView.setVisibility(View.VISIBLE);
            // Slides in from the right over 300 ms, the reverse of hideShareMenu.
            final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            shareMenuView.startAnimation(animation);
            rootView.findViewById(R.id.play_ctrl_share_webchat_layout).setOnClickListener(viewClickListener);
            rootView.findViewById(R.id.play_ctrl_share_qq_layout).setOnClickListener(viewClickListener);
            rootView.findViewById(R.id.play_ctrl_share_qq_zone_layout).setOnClickListener(viewClickListener);
            rootView.findViewById(R.id.play_ctrl_share_webchat_friends_circle_layout).setOnClickListener(viewClickListener);
            rootView.findViewById(R.id.play_ctrl_share_weibo_layout).setOnClickListener(viewClickListener);
        }
    }

    @Override
    public void handlerCallback(Message message) {
        // Only the tips dismissal message is handled; other what values are ignored.
        switch (message.what) {
            case HANDLER_MSG_DO_DISMISS_HD_CLOUD_TIPS:
                hdCloudTipsLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
