/*
 * Full-screen viewer for a chat picture, named by the "filename" extra and turned into a path by
 * ChatFileUtil.getFilePath; a tap anywhere on the root closes it. decodeScaledBitmap uses the same
 * two decodes as the preview screen. It reads bounds, picks a power-of-two sample size against a
 * screen-fitting box, decodes, and rotates by EXIF orientation. Its matrix only rotates, so the
 * result stays at the sampled size rather than being stretched to the box.
 */
package com.cyveto.coplay.timchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.utils.ChatFileUtil;
import com.cyveto.sports.common.util.DisplayUtil;

import java.io.IOException;

public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_view);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        DisplayUtil.setStatusBarPadding(root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String filename = getIntent().getStringExtra("filename");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // On a null result the ImageView keeps its empty state.
        Bitmap bitmap = decodeScaledBitmap(ChatFileUtil.getFilePath(filename));
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }
    /**
     * Returns the sampled, rotated bitmap. It returns null when the full decode yields nothing,
     * after a not-found toast, or when reading EXIF throws.
     */
    private Bitmap decodeScaledBitmap(String drawableFileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(drawableFileName, options);

        int w = options.outWidth;
        int h = options.outHeight;

        int screenWidth;
        int screenHeight;

        // E.g. a portrait 3000x4000 picture on a 1920-high display gives a box of 1920*3000/4000 =
        // 1440 by 1920.
        if (w > h) {
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = screenWidth*h/w;
        } else {
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            screenWidth = screenHeight*w/h;
        }
        int scale = 1;
        if (h> screenHeight || w > screenWidth) {
            int halfHeight = h / 2;
            int halfWidth = w / 2;
            // Continuing that example, the halves are 1500x2000. Both exceed 1440x1920, so scale
            // becomes 2; 2000/2 = 1000 is not above 1920, so the 1500x2000 decode stops there.
            while ((halfHeight / scale) > screenHeight && (halfWidth / scale) > screenWidth) {
                scale *= 2;
            }
        }

        //获取压缩比例
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        Matrix m = new Matrix();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(drawableFileName, options);
            // A null bitmap covers a missing or undecodable file, and without this check the
            // createBitmap call below would fail.
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                return null;
            }
            //根据图片角度调整
            ExifInterface exifInterface = new ExifInterface(drawableFileName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Orientations 3, 6 and 8 rotate by 180, 90 and 270 degrees; any other value leaves
            // the matrix unrotated.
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

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        catch (IOException e) {
            return null;
        }
    }
}
