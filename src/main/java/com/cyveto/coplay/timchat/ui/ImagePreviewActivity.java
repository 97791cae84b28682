/*
 * Shows one picture, named by the "path" extra, fitted to the screen and turned upright by its
 * EXIF orientation. The title bar's more-text action returns that path and the state of the
 * original-size box as RESULT_OK, then closes. Loading takes two decodes. A bounds-only pass gives
 * the width and height, from which the code derives a target box and a power-of-two sample size. A
 * full pass then feeds a matrix that scales to the box and rotates. The box's label also shows the
 * file size.
 */
package com.cyveto.coplay.timchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.util.DisplayUtil;
import com.tencent.qcloud.ui.CommonTitleBar;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends Activity {
    private CheckBox oriCheckBox;
    /**
     * Kept in a field so the click listener can send back the same path that was loaded.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        DisplayUtil.setStatusBarPadding(findViewById(R.id.root));

        filePath = getIntent().getStringExtra("path");
        oriCheckBox = (CheckBox) findViewById(R.id.isOri);
        CommonTitleBar title = (CommonTitleBar) findViewById(R.id.imagePreviewTitle);
        title.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", filePath);
                intent.putExtra("isOri", oriCheckBox.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // With an empty path nothing is decoded, but the screen stays open and confirming still
        // returns the empty path.
        if (filePath.equals("")){
            return;
        }
        File image = new File(filePath);
        if (!image.exists()){
            finish();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Finishes when the header gave no usable width or height, whether or not the file is
        // empty.
        if (options.outWidth <= 0 || options.outHeight <= 0){
            finish();
        }else{
            long size = image.length();
            // A zero length falls back to a guess from the pixel count, e.g. 3000x2000 / 3 =
            // 2,000,000, shown as "1M".
            if (size == 0) size = options.outWidth * options.outHeight / 3;
            int w = options.outWidth;
            int h = options.outHeight;
            int screenWidth;
            int screenHeight;
            // The target box keeps the picture's aspect ratio: landscape takes the full display
            // width, portrait or square the full height. E.g. 4000x3000 on a 1080-wide display
            // gives 1080 x 1080*3000/4000 = 810.
            if (w > h) {
                screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                screenHeight = screenWidth*h/w;
            } else {
                screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                screenWidth = screenHeight*w/h;
            }
            int scale = 1;
            // The sample size doubles while half the picture, divided by it, still exceeds the box
            // on both axes. E.g. 4000x3000 against 1080x810: the halves are 2000x1500, which
            // passes at scale 1, so scale becomes 2; 1000 is not above 1080, so it stops at 2.
            if (h > screenHeight || w > screenWidth){
                int halfHeight = h / 2;
                int halfWidth = w / 2;
                while (halfHeight / scale > screenHeight && halfWidth / scale > screenWidth) scale *= 2;
            }
            // Below 1024 the size shows in bytes, below 1024*1024 in whole K, otherwise in whole
            // M, all by integer division.
            oriCheckBox.setText(getString(R.string.chat_image_preview_ori) 
                    + "(" + (size < 1024 ? size+"B" : (size < 1024*1024 ? size/1024+"K" : (size/1024/1024)+"M")) + ")");
            try {
                //获取压缩比例
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                // The factors map the sampled size to the box, e.g. 1080 / (4000/2) = 0.54 and 810
                // / (3000/2) = 0.54.
                float sx = ((float) screenWidth)/((float) (w/scale));
                float sy = ((float) screenHeight)/((float) (h/scale));
                Matrix m = new Matrix();
                m.postScale(sx, sy); //长和宽放大缩小的比例
                Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, options);
                //根据图片角度调整
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // EXIF values 3 (180 degrees), 6 (90 degrees) and 8 (270 degrees) are applied. The
                // rotation is posted after the scale, so it turns the scaled image.
                switch (orientation){
                    case 3:
                        m.postRotate(180);
                        break;
                    case 6:
                        m.postRotate(90);
                        break;
                    case 8:
                        m.postRotate(270);
                        break;
                }

                // The filtered copy comes out at the box size, e.g. 1080x810, or 810x1080 once
                // orientation 6 adds its 90-degree turn.
                Bitmap b = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageBitmap(b);
            } catch (IOException e) {
                // The picture stays blank and only a short load-error toast appears.
                Toast.makeText(this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
