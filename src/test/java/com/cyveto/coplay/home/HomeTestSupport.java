package com.cyveto.coplay.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.AccountTestSupport;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.login.utils.LoginPrefs;
import com.cyveto.sports.common.bean.BaseNet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the start and home tests: logins made on the stand-in server, waiting for the
 * app's network replies and timers, following the activities it starts and reading its screens.
 */
public final class HomeTestSupport {
    private static final Random RANDOM = new Random();

    /** Logs out without side effects: LoginHelper's cache and LoginPrefs outlive a test's preferences. */
    static void resetLogin() throws Exception {
        LoginPrefs.getInstance().clear();
        Field field = LoginHelper.class.getDeclaredField("cache");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    static JsonObject get(String pathAndQuery) throws Exception {
        return AccountTestSupport.get(pathAndQuery);
    }

    static JsonObject post(String path, JsonObject body) throws Exception {
        return AccountTestSupport.post(path, body);
    }

    /** Logs in on the server with source and data, then stores the answer as a login reply does. */
    static TokenItem login(String source, JsonObject data) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("source", source);
        body.add("data", data);
        BaseNet<TokenItem> answer = new Gson().fromJson(post("/us/v1/android/login/token/get", body),
                new TypeToken<BaseNet<TokenItem>>() {
                }.getType());
        assertEquals(answer.getMessage(), 10000, answer.getErrno());
        LoginHelper.saveTokenItem(answer.getData());
        return answer.getData();
    }

    /** A seed account by its mobile (seed users' password is password1). */
    static TokenItem loginSeed(String mobile) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("password", "password1");
        return login("dayu", data);
    }

    /** A new QQ user: it has no mobile, so the server asks it to bind one (identified 0, "mobile"). */
    static TokenItem loginNewQqUser() throws Exception {
        JsonObject data = new JsonObject();
        String uid = "qq" + RANDOM.nextInt(1000000000);
        data.addProperty("access_token", "token-" + uid);
        data.addProperty("oauth_uid", uid);
        return login("qq", data);
    }

    /** Runs the main looper (timers included) until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    static Intent nextStarted(String what) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String startedClass(Intent intent) {
        assertNotNull(intent.getComponent());
        return intent.getComponent().getClassName();
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(startedClass(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the main screen and waits until the home tab shows its pages. */
    static MainActivity openMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        waitUntil("home pages", () -> homeTab(main) != null && homeTab(main).fragments.size() > 0
                && homeTab(main).getView().findViewById(com.cyveto.coplay.R.id.vp_list) != null
                && ((android.support.v4.view.ViewPager) homeTab(main).getView()
                .findViewById(com.cyveto.coplay.R.id.vp_list)).getAdapter() != null);
        return main;
    }

    static MainFragment mainFragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment && fragment.isAdded()) {
                return (MainFragment) fragment;
            }
        }
        return null;
    }

    static TabHomeFragment homeTab(FragmentActivity activity) {
        MainFragment main = mainFragment(activity);
        return main == null ? null : (TabHomeFragment) main.getChildFragmentManager()
                .findFragmentByTag(TabHomeFragment.class.getSimpleName());
    }

    /** The number of rows a list page (an IListFragment) shows, 0 before its view exists. */
    static int listCount(Fragment page) {
        if (page.getView() == null) {
            return 0;
        }
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                page.getView().findViewById(com.cyveto.coplay.R.id.rv_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of the visible text views under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clears the activities started so far, so the next nextStarted sees only new ones. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
