package com.cyveto.coplay.timchat.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.adapter.ChatAdapter;
import com.cyveto.coplay.timchat.ui.ImageViewActivity;
import com.cyveto.coplay.timchat.utils.ChatFileUtil;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.ToastUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An image message. A sent image is shown from its file in the chat cache; a received one is downloaded
 * into the cache first. A tap opens the full image (ImageViewActivity).
 */
public class ImageMessage extends ChatMessage {
    /**
     * Cache names being downloaded, each with what to run once it is in the cache, so a redrawn
     * row does not fetch the same image again.
     */
    private static final Map<String, List<Runnable>> downloading = new HashMap<>();

    public ImageMessage(TIMMessage message) {
        super(message);
    }

    /**
     * A new message to send: the picked file, or a smaller copy when the original is not wanted.
     */
    public ImageMessage(String path, boolean isOri) {
        super(new TIMMessage());
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(isOri ? path : ChatFileUtil.shrinkImage(path));
        message.addElement(elem);
    }

    private TIMImageElem getElem() {
        return (TIMImageElem) message.getElement(0);
    }

    /**
     * The name of the image in the chat cache: the sent file itself, else the name made from its url.
     */
    private String getCacheName() {
        TIMImageElem elem = getElem();
        if (!TextUtils.isEmpty(elem.getPath()) && new File(elem.getPath()).exists()) {
            String name = new File(elem.getPath()).getName();
            if (new File(ChatFileUtil.getFilePath(name)).equals(new File(elem.getPath()))) {
                return name;
            }
        }
        return TextUtils.isEmpty(elem.getUrl()) ? null : ChatFileUtil.getFileName(elem.getUrl());
    }

    @Override
    public void showMessage(ChatAdapter.ChatViewHolder holder, final Context context) {
        RelativeLayout bubble = getBubbleView(holder, context);
        final ImageView imageView = new ImageView(context);
        final int size = DisplayUtil.dpToPx(context, 120);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(size);
        imageView.setMaxHeight(size);
        imageView.setImageResource(R.drawable.chat_image_default);
        bubble.addView(imageView);
        final String name = getCacheName();
        if (name == null) {
            return;
        }
        imageView.setTag(name);
        if (ChatFileUtil.isCacheFileExist(name)) {
            showThumb(imageView, name, size);
        } else {
            download(name, new Runnable() {
                @Override
                public void run() {
                    if (name.equals(imageView.getTag())) {
                        showThumb(imageView, name, size);
                    }
                }
            });
        }
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(name, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ImageViewActivity.class);
                        intent.putExtra("filename", name);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    private static void showThumb(ImageView imageView, String name, int size) {
        Bitmap bitmap = ChatFileUtil.decodeThumb(ChatFileUtil.getFilePath(name), size);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs done once the image is in the cache, downloading it first when needed.
     */
    private void download(final String name, final Runnable done) {
        if (ChatFileUtil.isCacheFileExist(name)) {
            done.run();
            return;
        }
        List<Runnable> waiting = downloading.get(name);
        if (waiting != null) {
            waiting.add(done);
            return;
        }
        waiting = new ArrayList<>();
        waiting.add(done);
        downloading.put(name, waiting);
        getElem().getImage(ChatFileUtil.getFilePath(name), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                downloading.remove(name);
                ToastUtil.showToastResId(App.getContext(), R.string.chat_image_download_fail);
            }

            @Override
            public void onSuccess() {
                for (Runnable r : downloading.remove(name)) {
                    r.run();
                }
            }
        });
    }

    @Override
    public String getSummary() {
        return App.getContext().getString(R.string.chat_image_summary);
    }
}
