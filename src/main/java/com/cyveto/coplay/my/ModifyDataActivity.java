/*
 * Lets the signed-in user edit avatar, nickname, gender, birthday and signature, starting from
 * values read through LoginHelper. onCreate fills the views from those stored values. onClick
 * opens the photo, gender and birthday pickers, and onActivityResult takes in the picked or
 * cropped image and the edited signature. The title bar's save action checks the input and, when
 * an avatar image must be sent, uploads it first; that upload's callback posts message 2003, so
 * handlerCallback stores the returned avatar address and then calls uploadUserInfo. uploadUserInfo
 * sends only changed fields, and on success (2005) the returned user info is saved and the screen
 * closes.
 */
package com.cyveto.coplay.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.datepickerview.TimePickerView;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.bean.PicUploadItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.login.utils.LoginPhotoCache;
import com.cyveto.coplay.timchat.ui.EditActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.PackageUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.glide.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.ui.CommonTitleBar;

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
 * 修改用户资料
 */
public class ModifyDataActivity extends BaseActivity implements
		View.OnClickListener, IHandlerMessage {

	// 逻辑
	Handler handler;
	
	// 相册处理
	String photoPath;
	/**
	 * Set only when onActivityResult takes in a gallery pick or a crop result. It decides whether
	 * the save action uploads the image before the profile update, and whether "avatar" is sent.
	 */
	boolean photoChanged;

	// 日期处理
	private TimePickerView timePicker;
	/**
	 * Date chosen in the birthday picker, null until the user picks one; uploadUserInfo sends it
	 * only when its millisecond value differs from birthdayMillis.
	 */
	Date birthday;
	/**
	 * Stored birthday in milliseconds; stays 0 when the stored value is not positive.
	 */
	long birthdayMillis;
	private TextView idText;
	TextView birthdayText, genderText;
	EditText nicknameInput;
	private TextView signText;

	// 基本逻辑属性
	private String originalSex;
	/**
	 * Stored values read in onCreate; uploadUserInfo compares the current view text with them so
	 * that only edits are sent.
	 */
	private String originalNickname;
	private String originalBrief;
	String originalAvatar;
	/**
	 * Set to "male" or "female" from the stored sex or the gender dialog. If the stored sex is
	 * neither, it stays null and the gender text stays empty, which blocks saving until the user
	 * picks one.
	 */
	private String selectedGender;
	/**
	 * Avatar address returned by the image upload and handed over in message 2003; uploadUserInfo
	 * sends it as "avatar".
	 */
	private String avatarUrl;
	
	// 控件
	private CommonTitleBar titleBar;
	private ImageView headImage;
	// 照片选择对话框
	private Dialog photoDialog;
	private View choosePhotoButton, takePhotoButton, cancelPhotoButton;
	// 性别选择对话框
	private Dialog genderDialog;
	private View maleOption, femaleOption;
	// 最外布局
	private View parentLayout;

	/**
	 * Does nothing when context is null.
	 */
	public static void launch(Context context){
		if(context != null){
			Intent intent = new Intent(context, ModifyDataActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_data);
		parentLayout = findViewById(R.id.parent_layout);
		headImage = (ImageView) findViewById(R.id.iv_head);
		nicknameInput = (EditText) findViewById(R.id.tv_nickname_value);
		idText = (TextView) findViewById(R.id.tv_id_value);
		birthdayText = (TextView) findViewById(R.id.tv_birthday_value);
		genderText = (TextView) findViewById(R.id.tv_gender_value);
		signText = (TextView) findViewById(R.id.tv_sign_value);
		titleBar = (CommonTitleBar) findViewById(R.id.editTitle);
		genderText.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		headImage.setOnClickListener(this);
		signText.setOnClickListener(this);
		setErrorRootView(parentLayout);
		titleBar.setMoreTextColor(ContextCompat.getColor(this, R.color._0e0f1a));
		titleBar.setMoreTextSize(14);
		
		// The network callbacks below send messages with what codes 2003 to 2006 through this
		// handler, matching the cases in handlerCallback.
		handler = new WeakHandler<ModifyDataActivity>(this);
		// Shown for display only; uploadUserInfo does not send the ID.
		idText.setText(LoginHelper.getLoginValue("user_id"));
		originalAvatar = LoginHelper.getLoginValue("user_avatar");
		if (!TextUtils.isEmpty(originalAvatar)) {
			ImageLoader.displayCircleImage(headImage,originalAvatar,R.drawable.icon_user_head_default);
		}
		originalNickname = LoginHelper.getLoginValue("user_name");
		if (!TextUtils.isEmpty(originalNickname)) {
			nicknameInput.setText(originalNickname);
			nicknameInput.setSelection(originalNickname.length());
			nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		}
		originalSex = LoginHelper.getLoginValue("user_sex");
		if (TextUtils.equals("male", originalSex)) {
			selectedGender = "male";
			genderText.setText(getString(R.string.edit_introduce_male));
		} else if (TextUtils.equals("female", originalSex)) {
			selectedGender = "female";
			genderText.setText(getString(R.string.edit_introduce_female));
		}
		// The stored birthday is in seconds: a stored 790000000 becomes 790000000000 ms here
		// before it is formatted for display.
		long tempBirthday = Long.valueOf(LoginHelper
				.getLoginValue("user_birthday"));
		if (tempBirthday > 0) {
			birthdayMillis = tempBirthday * 1000;
			birthdayText.setText(TimeUtils.formatTime(birthdayMillis,
							"yyyy年MM月dd日"));
		}
		originalBrief = LoginHelper.getLoginValue("user_brief");
		if (!TextUtils.isEmpty(originalBrief)) {
			signText.setText(originalBrief);
		}
		// Save action. Each branch checks the fields in a fixed order and shows a toast for the
		// first failed check only; showLoading runs only when every check passes.
		titleBar.setMoreTextAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未设置头像或已更换头像时，先上传图片再提交资料
				if (TextUtils.isEmpty(originalAvatar) || photoChanged) {
					// With no stored avatar, the first check requires a newly chosen photo, so
					// such a user cannot save until a picture has been picked.
					boolean canUpload = false;
					if (!photoChanged) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_upload_your_photo);
					} else if (TextUtils.isEmpty(nicknameInput.getText()
							.toString())) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_nickname_empty);
					} else if (nicknameInput.getText().toString().length() > 12) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_nickname_too_many);
					} else if (TextUtils.isEmpty(genderText.getText()
							.toString())) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_select_your_sex);
					} else if (birthday == null && birthdayMillis <= 0) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_select_your_age);
					} else {
						canUpload = true;
					}
					if (canUpload) {
						showLoading();
						// photoPath is whatever onActivityResult or compressAndCachePhoto last
						// set.
						final File fileToUpload = new File(photoPath);
						RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),fileToUpload);
						// A two-part form: the login token under "token" and the image file under
						// "image", carrying the file's own name.
						MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
								.addPart(Headers.of("Content-Disposition","form-data; name=\"token\""),RequestBody.create(null, LoginHelper.getLoginValue("user_token")))
								.addPart(Headers.of("Content-Disposition","form-data; name=\"image\";filename=\""+fileToUpload.getName()+"\""),fileBody).build();
						RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://app.example/api/v1/android/image/upload")).post(multipartBody).build(),
								new DefaultCallback<PicUploadItem>(){
									@Override
									public void onSuccess(PicUploadItem item) {
										// Success does not call uploadUserInfo directly; it hands
										// the item to handlerCallback as 2003, which stores the
										// avatar address and then sends the profile update.
										Message message = Message.obtain();
										message.obj = item;
										message.what = 2003;
										handler.sendMessage(message);
									}
									
									@Override
									public BaseNet<PicUploadItem> parseResponse(String response) throws Exception {
										return new Gson().fromJson(response, new TypeToken<BaseNet<PicUploadItem>>(){}.getType());
									}
									
									@Override
									public void onError(NetError msg) {
										Message message = Message.obtain();
										message.obj = msg;
										message.what = 2004;
										handler.sendMessage(message);
									}
						});
					}
				} else {
					// Existing avatar and no new photo: the same checks without the photo check,
					// then the profile is updated with no image upload.
					boolean canUpload = false;
					if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_nickname_empty);
					} else if (nicknameInput.getText().toString().length() > 12) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_nickname_too_many);
					} else if (TextUtils.isEmpty(genderText.getText()
							.toString())) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_select_your_sex);
					} else if (birthday == null && birthdayMillis <= 0) {
						ToastUtil.showToastResId(ModifyDataActivity.this,
								R.string.login_select_your_age);
					} else {
						canUpload = true;
					}
					if (canUpload) {
						showLoading();
						uploadUserInfo();
					}
				}
			}
		});
	}

	private void showBirthdayPicker() {
		// Built on first use and then reused, so its initial date is set only once.
		if (timePicker == null) { 
			// This one format both parses the initial date and formats the picked date, so the
			// label uses the same pattern that onCreate uses for a stored birthday.
			final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					if (date != null) {
						birthday = date;
						String result = format.format(date);
						birthdayText.setText(result);
					}
				}
			});
			Calendar calendar = null;
			try{
				// Initial wheel position; if parsing fails, calendar stays null and the picker
				// opens at the current date.
				Date initialDate = format.parse("1995年1月1日");
				calendar = Calendar.getInstance();
				calendar.setTime(initialDate);
			}catch(ParseException e){
				e.printStackTrace();
			}
			timePicker = builder.setType(TimePickerView.Type.YEAR_MONTH_DAY).setCyclic().setCenterLabel().setOutSideCancelable().setTextColorCenter(getResources().getColor(R.color._333333)).setTextColorOut(getResources().getColor(R.color._cccccc)).setSubmitColor(getResources().getColor(R.color._007aff)).setCancelColor(getResources().getColor(R.color._007aff)).setLabel("年","月","日","时","分","秒").setDate(calendar!=null?calendar:Calendar.getInstance()).setTitleBarVisible().setDividerVisible().build();
		}
		timePicker.show();
	}

	/**
	 * Copies the image at path into the cache file "login_photo_cache.png" and points photoPath at
	 * that copy. Any exception is only printed, which leaves photoPath as the caller set it.
	 */
	private void compressAndCachePhoto(String path) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int temp = baos.toByteArray().length / (1024);
			if (temp > 1024) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			}
			LoginPhotoCache.saveToCache(this, path, "login_photo_cache.png");
			photoPath = LoginPhotoCache.getCachePath(this,
					"login_photo_cache.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener serves the rows set up in onCreate and the buttons inside both dialogs,
	 * dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.age_area:
			showBirthdayPicker();
			break;
		case R.id.close_btn:
			finish();
			break;
		case R.id.gender_female:
			selectedGender = "female";
			genderDialog.dismiss();
			genderText.setText(getString(R.string.edit_introduce_female));
			break;
		case R.id.gender_male:
			selectedGender = "male";
			genderDialog.dismiss();
			genderText.setText(getString(R.string.edit_introduce_male));
			break;
		case R.id.iv_head:
			// Built once and reused; bottom gravity and the full screen width make it sit along
			// the bottom edge.
			if (photoDialog == null) {
				photoDialog = new Dialog(this,
						R.style.ActionSheetDialogStyle);
				View dialogView = LayoutInflater.from(this).inflate(
						R.layout.dialog_login_photo_select, null);
				choosePhotoButton = dialogView
						.findViewById(R.id.login_choose_photo);
				takePhotoButton = dialogView
						.findViewById(R.id.login_take_photo);
				cancelPhotoButton = dialogView.findViewById(R.id.login_btn_cancel);
				choosePhotoButton.setOnClickListener(this);
				takePhotoButton.setOnClickListener(this);
				cancelPhotoButton.setOnClickListener(this);
				photoDialog.setContentView(dialogView);
				Window window = photoDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = getResources().getDisplayMetrics().widthPixels;
				window.setAttributes(params);
			}
			photoDialog.show();
			break;
		case R.id.login_btn_cancel:
			photoDialog.dismiss();
			break;
		case R.id.login_choose_photo:
			// Runtime permissions apply from API 23. Without the permission it is requested and
			// no picker opens; a toast reports storage access as blocked once the request is
			// refused for good.
			if (!PackageUtils.hasPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					&& android.os.Build.VERSION.SDK_INT >= 23) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						0);
			} else {
				// The chosen image comes back under request code 2000.
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 2000);
			}
			photoDialog.dismiss();
			break;
		case R.id.login_take_photo:
			if (DeviceUtils.hasCamera(this)) {
				if (!PackageUtils.hasPermission(this,
						Manifest.permission.CAMERA)
						&& android.os.Build.VERSION.SDK_INT >= 23) {
					ActivityCompat
							.requestPermissions(
									this,
									new String[] { Manifest.permission.CAMERA },
									0);
				} else {
					// The camera writes to "login_take_photo_cache.png", and the result arrives as
					// request code 2001, where that file is passed on for cropping.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(LoginPhotoCache.getCachePath(this,"login_take_photo_cache.png"))));
					intent.putExtra("orientation", 0);
					startActivityForResult(intent, 2001);
				}
			} else {
				ToastUtil.showToastResId(this,
						R.string.login_not_found_camera);
			}
			photoDialog.dismiss();
			break;
		case R.id.tv_birthday_value:
			showBirthdayPicker();
			break;
		case R.id.tv_gender_value:
			// Built lazily like the photo dialog and reused; each option sets selectedGender and
			// the label.
			if (genderDialog == null) {
				genderDialog = new Dialog(this,
						R.style.ActionSheetDialogStyle);
				View dialogView = LayoutInflater.from(this).inflate(
						R.layout.dialog_gender_select, null);
				maleOption = dialogView.findViewById(R.id.gender_male);
				femaleOption = dialogView.findViewById(R.id.gender_female);
				maleOption.setOnClickListener(this);
				femaleOption.setOnClickListener(this);
				genderDialog.setContentView(dialogView);
				Window window = genderDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = getResources().getDisplayMetrics().widthPixels;
				window.setAttributes(params);
			}
			genderDialog.show();
			break;
		case R.id.tv_sign_value:
			// Opens the editor with the stored signature; case 2010 in onActivityResult reads the
			// edited text from the "result" extra.
			EditActivity.start(ModifyDataActivity.this, getString(R.string.edit_introduce), originalBrief);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 2000 gallery pick, 2001 camera shot, 2002 crop output, 2010 signature
		// text.
		switch (requestCode) {
		case 2000:
			if (data == null || data.getData() == null) {
				return;
			}
			Cursor c = null;
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				c = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Without a cursor, the URI's own path is used as the file path.
				if (c == null) {
					photoPath = selectedImage.getPath();
					compressAndCachePhoto(selectedImage
							.getPath());
				} else {
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumn[0]);
					photoPath = c.getString(columnIndex);
					compressAndCachePhoto(photoPath);
				}
				// Set whenever no exception escapes this block, even when compressAndCachePhoto
				// failed inside.
				photoChanged = true;
				ImageLoader.displayImageNoCache(headImage, photoPath);
			} catch (Exception e) {
				e.printStackTrace();  
			} finally {
				if (c != null) {
					c.close();
				}
			}
			break;
		case 2001:
			// Only a confirmed shot goes to cropping; the cropped file is read under case 2002.
			if (resultCode == Activity.RESULT_OK) {
				LoginPhotoCache.cropPhoto(
						this,
						Uri.fromFile(new File(LoginPhotoCache.getCachePath(this,"login_take_photo_cache.png"))));
			}
			break;
		case 2002:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			photoPath = LoginPhotoCache.getCachePath(this,
					"login_photo_cut_cache.png");
			if (!TextUtils.isEmpty(photoPath)) {
				photoChanged = true;
				ImageLoader.displayImageNoCache(headImage, photoPath);
			}
			break;
		case 2010:
			if (data != null) {
				String sign = data.getStringExtra("result");
				signText.setText(sign);
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result, for either request, goes to
		// LoginPhotoCache.showRefusedPermissions. A grant does not reopen the picker or camera, so
		// the user has to tap again.
		LoginPhotoCache.showRefusedPermissions(this, permissions, grantResults);
	}

	/**
	 * Builds a JSON body with the token plus only the fields that differ from the stored ones, so
	 * an unchanged profile sends just the token. The birthday goes out in seconds: a picked date
	 * of 790000000000 ms is sent as 790000000.
	 */
	final void uploadUserInfo(){
		MediaType jsonType = MediaType.parse("application/json");
		Map<String,Object> params = new HashMap<>();
		params.put("token", LoginHelper.getLoginValue("user_token"));
		if (!TextUtils.equals(signText.getText().toString(),
				originalBrief)) {
			params.put("brief", signText.getText().toString());
		}
		// Same condition as the save action's first branch. Within this class that branch reaches
		// here only through message 2003, after avatarUrl is set.
		if (TextUtils.isEmpty(originalAvatar) || photoChanged){
			params.put("avatar", avatarUrl);
		}
		if (!TextUtils.equals(nicknameInput.getText().toString(),
				originalNickname)) {
			params.put("name", nicknameInput.getText().toString());
		}
		if (birthday != null && birthdayMillis != birthday.getTime()) {
			params.put("birthday",birthday.getTime() / 1000);
		}
		if (!TextUtils.equals(originalSex, selectedGender)) {
			params.put("gender",selectedGender);
		}
		RequestBody jsonBody = RequestBody.create(jsonType, JsonUtils.toGsonString(params));
		// Success posts 2005 and failure posts 2006, both handled in handlerCallback.
		RequestUtils.enqueue(new Request.Builder().url(HttpUrl.parse("https://app.example/us/v1/android/user/info/update")).post(jsonBody).build(),
				new DataCallback<TokenInfo>(){
					@Override
					public void onSuccess(TokenInfo data) {
						Message message = Message.obtain();
						message.obj = data;
						message.what = 2005;
						handler.sendMessage(message);
					}
					@Override
					public BaseNet<TokenInfo> parseResponse(String response) throws Exception {
						return new Gson().fromJson(response, new TypeToken<BaseNet<TokenInfo>>(){}.getType());
					}
					@Override
					public void onError(NetError msg) {
						Message message = Message.obtain();
						message.what = 2006;
						message.obj = msg;
						handler.sendMessage(message);
					}
		});

	}
	
	@Override
	public void handlerCallback(Message msg) {
		// Clears the loading state before handling any result code.
		clearStatusViews();
		switch(msg.what){
			case 2003:
				PicUploadItem item = (PicUploadItem) msg.obj;
				this.avatarUrl = item.getAvatar();
				// Chains the profile update once the image upload has returned the avatar address.
				uploadUserInfo();
				break;
			case 2004:
				NetError error = (NetError)msg.obj;
				NetErrorHandler.handleError(this, error);
				break;
			case 2005:
				TokenInfo tokenInfo = (TokenInfo)msg.obj;
				// A null payload leaves the screen open without a toast.
				if(tokenInfo != null){
					ToastUtil.showToast(this, getString(R.string.modify_data_succ));
					LoginHelper.saveUserInfo(tokenInfo);
					finish();
				}
				break;
			case 2006:
				NetErrorHandler.handleError(this, (NetError)msg.obj);
				break;
		}
	}
}
