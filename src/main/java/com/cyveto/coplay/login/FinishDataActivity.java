/*
 * Collects the fields a user must complete after login: avatar, nickname, gender and birthday. It
 * pre-fills them from values stored by LoginHelper, then validates them with checkInput when the
 * finish button is tapped. If a new photo was chosen, or no avatar is stored, the image is
 * uploaded first, and the returned avatar URL is sent with the profile update. Otherwise only the
 * profile update is sent. Both network callbacks post numbered messages to a WeakHandler, and
 * handlerCallback turns each one into the next step, an error display, or saving the returned
 * TokenInfo and closing the screen.
 */
package com.cyveto.coplay.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenInfo;
import com.cyveto.coplay.datepickerview.TimePickerView;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.bean.PicUploadItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.login.utils.LoginPhotoCache;
import com.cyveto.coplay.login.utils.TextSizeWatcher;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.glide.ImageLoader;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.util.PackageUtils;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 完善资料页
 */

public class FinishDataActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    /**
     * Starts this screen from any context. A null context is ignored rather than throwing.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, FinishDataActivity.class));
        }
    }

    private View parentLayout;

    private View backButton;

    private ImageView avatarView;

    private ImageView maleView;

    private ImageView femaleView;

    private EditText nickNameInput;

    TextView ageView;

    private View finishButton;

    /**
     * Set to true only when a gallery pick or a crop result gives a new image. It decides whether
     * the finish button uploads a photo and whether fillUserInfo sends an avatar.
     */
    private boolean photoChosen;

    private TimePickerView birthdayPicker;

    Handler handler;

    private Dialog photoDialog;

    private View choosePhotoView;

    private View takePhotoView;

    private View cancelView;

    private String photoPath;

    /**
     * Filled from the upload response in handlerCallback before submitInfo runs, so fillUserInfo
     * can send the new avatar.
     */
    private String avatarUrl;

    /**
     * The stored values at screen open. fillUserInfo compares against them so that only changed
     * fields are sent.
     */
    private String savedAvatar;

    private String savedName;

    private String savedSex;

    /**
     * Stored birthday in milliseconds. It is zero when none is stored, and both checkInput and
     * fillUserInfo treat zero or less as "no stored birthday".
     */
    private long birthdayMillis;

    /**
     * Set only by the picker, either on selection or to the default date when the picker is first
     * built. It stays null if the user never opens the picker.
     */
    Date birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_finish_data);
        parentLayout = findViewById(R.id.parent_layout);
        // Registers every clickable view with this activity. All taps go through the single
        // onClick switch.
        DisplayUtil.setStatusBarPadding(parentLayout);
        nickNameInput = (EditText) findViewById(R.id.nick_name_area);
        ageView = (TextView) findViewById(R.id.age_area);
        backButton = findViewById(R.id.close_btn);
        femaleView = (ImageView) findViewById(R.id.login_female);
        maleView = (ImageView) findViewById(R.id.login_male);
        avatarView = (ImageView) findViewById(R.id.upload_head);
        finishButton = findViewById(R.id.login_finish_btn);
        nickNameInput.addTextChangedListener(new TextSizeWatcher(nickNameInput));
        ageView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        setErrorRootView(parentLayout);
        StatisticsAgent.onEvent(this, "perfectdatapage");
        // The weak handler delivers the network results as messages to handlerCallback.
        handler = new WeakHandler<>(this);
        savedAvatar = LoginHelper.getLoginValue("user_avatar");
        if (!TextUtils.isEmpty(savedAvatar)) {
            ImageLoader.displayCircleImage(avatarView, savedAvatar, 0);
        }
        savedName = LoginHelper.getLoginValue("user_name");
        if (!TextUtils.isEmpty(savedName)) {
            nickNameInput.setText(savedName);
        }
        savedSex = LoginHelper.getLoginValue("user_sex");
        // Only the exact strings "male" and "female" preselect a gender. Any other stored value
        // leaves both unselected, and checkInput will then demand a choice.
        if (TextUtils.equals("male", savedSex)) {
            maleView.setSelected(true);
        } else if (TextUtils.equals("female", savedSex)) {
            femaleView.setSelected(true);
        }
        // The stored birthday is in seconds and is converted to milliseconds. For example,
        // 789000000 s becomes 789000000000 ms, which is then shown in the year-month-day format.
        long s = Long.valueOf(LoginHelper.getLoginValue("user_birthday"));
        if (s > 0) {
            birthdayMillis = s * 1000;
            ageView.setText(TimeUtils.formatTime(birthdayMillis, "yyyy年MM月dd日"));
        }
    }

    /**
     * Hands the picked image path to LoginPhotoCache under a fixed cache name, then points
     * photoPath at that cached file. Any exception is printed and swallowed, and photoPath then
     * keeps whatever value the caller set.
     */
    private void cacheCompressedPhoto(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.toByteArray().length / 1024 > 1024) {
                baos.reset();//重置baos即清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);//按80%的质量压缩，把压缩后的数据存放到baos中
            }
            LoginPhotoCache.saveToCache(this, path, "login_photo_cache.png");
            photoPath = LoginPhotoCache.getCachePath(this, "login_photo_cache.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.age_area:
                // The picker is built once and reused, so the default-date logic below runs only
                // on the first open.
                if (birthdayPicker == null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    TimePickerView.Builder builder = new TimePickerView.Builder(this,
                            new TimePickerView.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date) {
                                    if (date != null) {
                                        birthday = date;
                                        ageView.setText(simpleDateFormat.format(date));
                                        // After a choice, the birthday text switches to a 30sp
                                        // white style.
                                        ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                                        ageView.setTextColor(Color.WHITE);
                                    }
                                }
                            });
                    Calendar calendar = null;
                    try {
                        Date defaultDate = simpleDateFormat.parse("1995年1月1日");
                        calendar = Calendar.getInstance();
                        calendar.setTime(defaultDate);
                        // When no birthday is stored, opening the picker alone sets birthday to
                        // the default date, so checkInput's birthday rule passes and fillUserInfo
                        // sends the default.
                        if (birthdayMillis <= 0) {
                            birthday = defaultDate;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The picker opens on the parsed default date. If parsing failed, calendar
                    // stays null and it opens on the current date instead.
                    birthdayPicker = builder
                            .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                            .setDividerVisible()
                            .setCyclic()
                            .setTextColorCenter(getResources().getColor(R.color._333333))
                            .setTextColorOut(getResources().getColor(R.color._cccccc))
                            .setDividerColor(getResources().getColor(R.color._007aff))
                            .setSubmitColor(getResources().getColor(R.color._007aff))
                            .setLabel("年", "月", "日", "时", "分", "秒")
                            .setDate(calendar == null ? Calendar.getInstance() : calendar)
                            .setOutSideCancelable()
                            .setTitleBarVisible()
                            .build();
                }
                birthdayPicker.show();
                break;
            case R.id.login_female:
                femaleView.setSelected(true);
                maleView.setSelected(false);
                break;
            case R.id.login_male:
                maleView.setSelected(true);
                femaleView.setSelected(false);
                break;
            case R.id.upload_head:
                // The photo action sheet is built lazily once. It sits at the bottom of the window
                // and spans the full screen width.
                if (photoDialog == null) {
                    photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
                    View photoView = LayoutInflater.from(this).inflate(R.layout.dialog_login_photo_select, null);
                    choosePhotoView = photoView.findViewById(R.id.login_choose_photo);
                    takePhotoView = photoView.findViewById(R.id.login_take_photo);
                    cancelView = photoView.findViewById(R.id.login_btn_cancel);
                    choosePhotoView.setOnClickListener(this);
                    takePhotoView.setOnClickListener(this);
                    cancelView.setOnClickListener(this);
                    photoDialog.setContentView(photoView);
                    Window dialogWindow = photoDialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = getResources().getDisplayMetrics().widthPixels;
                    dialogWindow.setAttributes(lp);
                }
                photoDialog.show();
                break;
            case R.id.login_btn_cancel:
                photoDialog.dismiss();
                break;
            case R.id.login_take_photo:
                if (DeviceUtils.hasCamera(FinishDataActivity.this)) {
                    // Below Android M the camera starts without a runtime check. On M and later, the
                    // permission is requested; the camera-banned toast is shown if it stays denied.
                    if (!PackageUtils.hasPermission(FinishDataActivity.this, Manifest.permission.CAMERA) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(FinishDataActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The camera writes its picture to a fixed cache file. The 2001 result in
                        // onActivityResult reads that same file back to crop it.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(LoginPhotoCache.getCachePath(this, "login_take_photo_cache.png"))));
                        intent.putExtra("orientation", 0);
                        startActivityForResult(intent, 2001);
                    }
                } else {
                    ToastUtil.showToastResId(FinishDataActivity.this, R.string.login_not_found_camera);
                }
                // The sheet is dismissed whether the camera started, a permission was requested,
                // or no camera was found.
                photoDialog.dismiss();
                break;
            case R.id.login_choose_photo:
                // The gallery opens directly below Android M or when read permission is held.
                // Otherwise only the permission is requested, and the user must tap again after
                // granting it.
                if (PackageUtils.hasPermission(FinishDataActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 2000);
                } else {
                    ActivityCompat.requestPermissions(FinishDataActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
                photoDialog.dismiss();
                break;
            case R.id.login_finish_btn:
                StatisticsAgent.onEvent(this, "perfectdatanext_click");
                // With a stored avatar and no new photo, the upload is skipped and only the
                // profile update is sent. In every other case a new photo is mandatory, because
                // checkInput(true) rejects a missing one.
                if (!TextUtils.isEmpty(savedAvatar) && !photoChosen) {
                    if (checkInput(false)) {
                        showLoading();
                        submitInfo();
                    }
                } else {
                    if (checkInput(true)) {
                        showLoading();
                        // photoPath was set by the gallery or crop handling that also set
                        // photoChosen, which checkInput(true) has just required.
                        File imageFile = new File(photoPath);
                        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);
                        // A multipart form with two parts: a "token" field holding the stored
                        // login token, and an "image" file part named after the cached file.
                        MultipartBody multibody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addPart(Headers.of("Content-Disposition", "form-data; name=\"token\""),
                                        RequestBody.create(null, LoginHelper.getLoginValue("user_token")))
                                .addPart(Headers.of("Content-Disposition",
                                        "form-data; name=\"image\";filename=\"" + imageFile.getName() + "\""),
                                        fileBody)
                                .build();
                        RequestUtils.enqueue(new Request.Builder()
                                .url(HttpUrl.parse("https://api.example/api/v1/android/image/upload"))
                                .post(multibody)
                                .build(), new DefaultCallback<PicUploadItem>() {
                            @Override
                            public void onSuccess(PicUploadItem response) {
                                // A successful upload becomes message 2003. handlerCallback then
                                // stores the avatar URL and chains into submitInfo.
                                Message message = Message.obtain();
                                message.obj = response;
                                message.what = 2003;
                                handler.sendMessage(message);
                            }

                            @Override
                            public BaseNet<PicUploadItem> parseResponse(String response) throws Exception {
                                // The raw response body is parsed as a BaseNet wrapper around
                                // PicUploadItem.
                                return new Gson().fromJson(response, new TypeToken<BaseNet<PicUploadItem>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(NetError error) {
                                // Upload failures become message 2004 and are shown through
                                // NetErrorHandler.
                                Message message = Message.obtain();
                                message.obj = error;
                                message.what = 2004;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Rules are checked in order, and only the first failing one shows its toast before returning
     * false. A photo is required only when pic is true. The nickname must be 1 to 12 characters
     * long, so a 13-character name fails. A gender must be selected. A birthday passes if either a
     * picker date or a stored one exists.
     */
    private boolean checkInput(boolean pic) {
        if (pic && !photoChosen) {
            ToastUtil.showToastResId(this, R.string.login_upload_your_photo);
        } else if (TextUtils.isEmpty(nickNameInput.getText().toString())) {
            ToastUtil.showToastResId(this, R.string.login_nickname_empty);
        } else if (nickNameInput.getText().toString().length() > 12) {
            ToastUtil.showToastResId(this, R.string.login_nickname_too_many);
        } else if (!maleView.isSelected() && !femaleView.isSelected()) {
            ToastUtil.showToastResId(this, R.string.login_select_your_sex);
        } else if (birthday == null && birthdayMillis <= 0) {
            ToastUtil.showToastResId(this, R.string.login_select_your_age);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2001 is the camera result. A successful capture is sent on to cropping, and that
            // result returns under code 2002.
            case 2001:
                if (resultCode == RESULT_OK) {
                    LoginPhotoCache.cropPhoto(this, Uri.fromFile(new File(LoginPhotoCache.getCachePath(this, "login_take_photo_cache.png"))));
                }
                break;
            // 2000 is the gallery result. Unlike the other two codes, resultCode is not checked
            // here; only a non-null data URI is required.
            case 2000:
                if (null != data && null != data.getData()) {
                    Cursor cursor = null;
                    try {
                        Uri originalUri = data.getData();        //获得图片的uri
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(originalUri, proj, null, null, null);
                        if (cursor == null) {
                            // If the content resolver gives no cursor, the URI's own path is used
                            // as the file path.
                            photoPath = originalUri.getPath();
                            cacheCompressedPhoto(originalUri.getPath());
                        } else {
                            cursor.moveToFirst();
                            //将光标移至开头 ，这个很重要，不小心很容易引起越界
                            int column_index = cursor.getColumnIndex(proj[0]);
                            photoPath = cursor.getString(column_index);

                            cacheCompressedPhoto(photoPath);
                        }

                        // cacheCompressedPhoto catches its own exceptions, so this point is
                        // reached even when caching failed. In that case the original path is what
                        // gets shown and uploaded.
                        photoChosen = true;
                        ImageLoader.displayImageNoCache(avatarView, photoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            // 2002 is the crop result. The cropped image is read from its fixed cache name rather
            // than from the returned intent.
            case 2002:
                if (resultCode == RESULT_OK) {
                    photoPath = LoginPhotoCache.getCachePath(this, "login_photo_cut_cache.png");
                    if (!TextUtils.isEmpty(photoPath)) {
                        photoChosen = true;
                        ImageLoader.displayImageNoCache(avatarView, photoPath);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only reports refused permissions. A grant does not restart the camera or gallery, so the
        // user taps the option again.
        LoginPhotoCache.showRefusedPermissions(this, permissions, grantResults);
    }

    /**
     * Sends the fields built by fillUserInfo as a JSON POST. Success posts 2005 with the returned
     * TokenInfo, and failure posts 2006.
     */
    private void submitInfo() {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"),
                JsonUtils.toGsonString(fillUserInfo()));
        RequestUtils.enqueue(new Request.Builder()
                .url(HttpUrl.parse("https://api.example/us/v1/android/user/info/update"))
                .post(jsonBody)
                .build(), new DefaultCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo response) {
                Message message = Message.obtain();
                message.what = 2005;
                message.obj = response;
                handler.sendMessage(message);
            }

            @Override
            public BaseNet<TokenInfo> parseResponse(String response) throws Exception {
                return new Gson().fromJson(response, new TypeToken<BaseNet<TokenInfo>>() {
                }.getType());
            }

            @Override
            public void onError(NetError error) {
                Message message = Message.obtain();
                message.what = 2006;
                message.obj = error;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Always sends the token. Other fields are added only when they differ from the stored values.
     * For example, if the stored sex is "male" and female is now selected, "gender":"female" is
     * added, while an unchanged nickname is left out.
     */
    private Map<String, Object> fillUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", LoginHelper.getLoginValue("user_token"));
        // This is the same condition that forced an upload in onClick, so avatarUrl has been
        // filled by the 2003 message before this runs.
        if (TextUtils.isEmpty(savedAvatar) || photoChosen) {
            params.put("avatar", avatarUrl);
        }
        if (!TextUtils.equals(nickNameInput.getText().toString(), savedName)) {
            params.put("name", nickNameInput.getText().toString());
        }
        // The picker date is compared to the stored value in milliseconds and sent in seconds. For
        // example, a date of 789000000000 ms is sent as 789000000, and it is skipped if it equals
        // birthdayMillis.
        if (birthday != null && birthdayMillis != birthday.getTime()) {
            params.put("birthday", birthday.getTime() / 1000);
        }
        // checkInput has already ensured one gender is selected, so anything not male here is the
        // female selection.
        String gender = maleView.isSelected() ? "male" : "female";
        if (!TextUtils.equals(savedSex, gender)) {
            params.put("gender", gender);
        }
        return params;
    }

    @Override
    public void handlerCallback(Message msg) {
        // Every message, on success or on error alike, first clears the status views.
        clearStatusViews();
        switch (msg.what) {
            case 2003:
                PicUploadItem item = (PicUploadItem) msg.obj;
                avatarUrl = item.getAvatar();
                submitInfo();
                break;
            case 2004:
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            case 2005:
                ToastUtil.showToast(this, getString(R.string.login_finish_data_succ));
                // The returned TokenInfo is saved through LoginHelper before the screen closes.
                LoginHelper.saveUserInfo((TokenInfo) msg.obj);
                finish();
                break;
            case 2006:
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
        }
    }
}
