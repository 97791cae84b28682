/*
 * Completes and edits the user profile through the app's pages, then checks the server's copy of
 * the profile and LoginHelper's local values. Each test starts logged out with storage read
 * permission granted, logs in a new user through AccountTestSupport, opens the page from a plain
 * host activity and waits for the page to finish as the sign that it saved. Results handed between
 * activities, such as the gallery pick and the brief editor, are passed back by hand through the
 * Robolectric shadow. The last test makes the server reject the current token and checks that
 * RequestUtils.enqueueWithRetry logs in again and resends the request.
 */
package com.cyveto.coplay.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenInfo;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.my.ModifyDataActivity;
import com.cyveto.coplay.timchat.ui.EditActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import okhttp3.HttpUrl;
import okhttp3.Request;

import static com.cyveto.coplay.login.AccountTestSupport.click;
import static com.cyveto.coplay.login.AccountTestSupport.get;
import static com.cyveto.coplay.login.AccountTestSupport.loginNewUser;
import static com.cyveto.coplay.login.AccountTestSupport.newMobile;
import static com.cyveto.coplay.login.AccountTestSupport.nextStarted;
import static com.cyveto.coplay.login.AccountTestSupport.open;
import static com.cyveto.coplay.login.AccountTestSupport.post;
import static com.cyveto.coplay.login.AccountTestSupport.register;
import static com.cyveto.coplay.login.AccountTestSupport.type;
import static com.cyveto.coplay.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28-J30: completing and editing the profile, and the token refresh on errno 10004.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The test application, used for permissions and for the cache directory that the gallery
     * photo is written to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity host = AccountTestSupport.host();

    /** LoginHelper caches the login in static fields, which outlive a test's app. */
    @Before
    @After
    public void loggedOut() {
        LoginHelper.logout();
        // Grants storage read permission on every test, so the photo pick is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static JsonObject serverInfo() throws Exception {
        // Reads the profile the server holds for the token LoginHelper has stored, which the pages
        // may replace while the test runs.
        return get("/us/v1/android/user/info/get?token=" + LoginHelper.getLoginValue("user_token")).getAsJsonObject("data");
    }

    /**
     * Native graphics so that Bitmap.compress writes a real PNG for the page to read as the
     * avatar.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j28_completeProfile() throws Exception {
        // A user registered without a profile, which is what the profile page is for.
        TokenItem item = register(newMobile(), "pass_1234");
        LoginHelper.saveTokenItem(item);
        FinishDataActivity.launch(host);
        FinishDataActivity page = open(nextStarted("the profile page"));

        // An avatar from the gallery.
        click(page, R.id.upload_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.login_choose_photo).performClick();
        // Choosing the gallery opens a picker for a result; the test answers it itself instead of
        // running a gallery.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back a file URI to a 64x64 PNG, as a gallery pick would, so the page has an image
        // to upload.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        type(page, R.id.nick_name_area, "小明");
        click(page, R.id.login_male);
        click(page, R.id.age_area);
        // Submitting the picker without scrolling keeps its start date, 1995-01-01, which the
        // birthday check below expects.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_submit).performClick();
        click(page, R.id.login_finish_btn);
        // Finishing is the page's sign that the save reached the server.
        waitUntil("the profile saved", page::isFinishing);

        JsonObject info = serverInfo();
        assertTrue(info.get("avatar").getAsString().startsWith("http://img.example/upload/"));
        assertEquals("小明", info.get("name").getAsString());
        assertEquals("male", info.get("gender").getAsString());
        Calendar birthday = Calendar.getInstance();
        birthday.clear();
        birthday.set(1995, Calendar.JANUARY, 1);
        // The server keeps the birthday in seconds, so the calendar's milliseconds are divided by
        // 1000.
        assertEquals(birthday.getTimeInMillis() / 1000, info.get("birthday").getAsLong());
        // Completing the profile sets the identified flag as well.
        assertEquals(1, info.get("identified").getAsInt());
        assertEquals("小明", LoginHelper.getLoginValue("user_name"));
    }

    @Test
    public void j29_editProfile() throws Exception {
        // loginNewUser leaves a complete profile whose brief is "hello", which the edit page must
        // show.
        loginNewUser();
        // A birthday other than the picker's 1995-01-01 start, which closing the picker keeps.
        JsonObject birthday = new JsonObject();
        birthday.addProperty("token", LoginHelper.getLoginValue("user_token"));
        birthday.addProperty("birthday", 631152000L);
        post("/us/v1/android/user/info/update", birthday);
        // The page reads the birthday from LoginHelper rather than the server, so the local value
        // is set to match.
        LoginHelper.saveLoginValue("user_birthday", "631152000");
        ModifyDataActivity.launch(host);
        ModifyDataActivity page = open(nextStarted("the edit page"));

        // The brief is edited on its own page and comes back as "result".
        click(page, R.id.tv_sign_value);
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        // The brief editor is started for result with request code 2010; the test builds that
        // activity itself from the recorded intent.
        assertEquals(2010, edit.requestCode);
        EditActivity editPage = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        assertEquals("hello", AccountTestSupport.text(editPage.getWindow().getDecorView(), R.id.edit_content));
        type(editPage, R.id.edit_content, "new brief");
        click(editPage, R.id.edit_save);
        assertTrue(editPage.isFinishing());
        // Passes the editor's result code and intent back to the profile page by hand, since the
        // two activities are not linked here.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editPage).getResultCode(), shadowOf(editPage).getResultIntent());

        click(page, R.id.tv_birthday_value);
        // Cancelling the picker must leave the birthday as it was, so it is checked below to be
        // unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_cancel).performClick();
        click(page, R.id.tv_gender_value);
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_female).performClick();
        // The title bar's extra button saves the edits.
        click(page, R.id.title_bar_more);
        waitUntil("the profile saved", page::isFinishing);

        JsonObject info = serverInfo();
        assertEquals("new brief", info.get("brief").getAsString());
        assertEquals("female", info.get("gender").getAsString());
        assertEquals(631152000L, info.get("birthday").getAsLong());
        assertEquals("new brief", LoginHelper.getLoginValue("user_brief"));
    }

    @Test
    public void j30_tokenRefresh() throws Exception {
        TokenItem item = loginNewUser();
        get("/stub/v1/token/expire?token=" + item.getToken());
        final TokenInfo[] answer = new TokenInfo[1];
        // The request carries the token stored before the refresh, so it is bound to fail the
        // first time.
        HttpUrl url = HttpUrl.parse(AccountTestSupport.API + "/us/v1/android/user/info/get").newBuilder()
                .addQueryParameter("token", LoginHelper.getLoginValue("user_token")).build();
        // enqueueWithRetry has to notice the 10004 answer, log in again and resend; onSuccess only
        // runs for the resent request's data.
        RequestUtils.enqueueWithRetry(new Request.Builder().url(url).build(), new DataCallback<TokenInfo>() {
            @Override
            public BaseNet<TokenInfo> parseResponse(String json) {
                return new Gson().fromJson(json, new TypeToken<BaseNet<TokenInfo>>() {
                }.getType());
            }

            @Override
            public void onSuccess(TokenInfo data) {
                answer[0] = data;
            }
        });
        waitUntil("the request resent after autologin", () -> answer[0] != null);
        // The answer to the resent request must belong to the same user.
        assertEquals(item.getInfo().getId(), answer[0].getId());
        // After the automatic login the stored refresh token still equals the one from the
        // original login.
        assertEquals(item.getRefresh_token(), LoginHelper.getLoginValue("refresh_token"));
    }
}
