/*
 * Drives SkillDetailPresenter directly, with a Screen that records the view calls, and no
 * activity. First it fetches every comment key for anchor 10001 and skill 1 with OkHttp, in the
 * server's order, as the expected result. It then builds a skill with that comment count, loads
 * the first page and calls refreshPage until past the end. settle polls the presenter's loadState
 * flags and the screen's call count, because the answers arrive asynchronously.
 */
package com.cyveto.coplay.anchor;

import android.content.Context;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.common.ListContract;
import com.cyveto.sports.common.holder.HolderItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Comment paging of the skill drawer (SkillDetailPresenter) against the stand-in server: the first
 * load shows the products row, the title and the first page; each load more asks for the page after
 * the last comment's key and appends it, so paging through ends with every comment of that anchor
 * and skill once, in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPagingTest {

    /**
     * The fields are written by the presenter's callbacks and read by the polling test thread;
     * volatile makes each write visible to the poller. calls counts showData, so settle can tell
     * that a new list arrived.
     */
    static final class Screen implements ListContract<HolderItem> {
        volatile List<HolderItem> shown;
        volatile int empties;
        volatile int calls;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showData(List<HolderItem> list) {
            // Keeps a copy, so later changes the presenter makes to its own list do not alter what
            // the test compares.
            shown = new ArrayList<>(list);
            calls++;
        }

        @Override
        public void showEmpty() {
            empties++;
        }
    }

    @Test
    public void loadMoreAppendsThePageAfterTheLastComment() throws Exception {
        // A single request with limit=1000 is taken as the full ordered list for the anchor and
        // skill.
        List<String> all = serverCommentKeys(10001, 1);
        assertTrue(all.size() > 0);

        // Only id, name and comment are set; comment is the server's count, so the presenter knows
        // how many comments exist.
        SkillPriceItem skill = new Gson().fromJson("{\"id\":1,\"name\":\"王者荣耀\",\"comment\":" + all.size() + "}",
                SkillPriceItem.class);
        Screen screen = new Screen();
        SkillDetailPresenter presenter = new SkillDetailPresenter(skill, 10001);
        presenter.attachView(screen);
        presenter.loadPage();
        settle(presenter, screen, 2);
        assertEquals(1, screen.empties);
        assertEquals(R.layout.item_recycle_view, screen.shown.get(0).position);
        assertEquals(R.layout.item_person_title, screen.shown.get(1).position);
        assertEquals(all.subList(0, Math.min(20, all.size())), commentKeys(screen.shown));

        // Calls load more more often than needed, so the last call asks past the end. For example,
        // 45 comments give pages 0, 1 and 2 (0, 20 and 40 are each at most 45), so there are three
        // calls where two would fetch all.
        for (int page = 0; page * 20 <= all.size(); page++) {
            int calls = screen.calls;
            presenter.refreshPage();
            // Each load more must bring exactly one new showData, even when nothing is left to
            // append.
            settle(presenter, screen, calls + 1);
        }
        assertEquals(all, commentKeys(screen.shown));
    }

    /** Waits until both flags of the load are set and the screen got the list built after them. */
    private static void settle(SkillDetailPresenter presenter, Screen screen, int calls) throws InterruptedException {
        // Waits up to 200 rounds of 50 ms without idling the main looper, so it only ends early if
        // the presenter reaches the screen without the looper being run.
        for (int i = 0; i < 200 && (!presenter.loadState.isAllFlagsSet() || screen.calls < calls); i++) {
            Thread.sleep(50);
        }
        assertTrue(presenter.loadState.isAllFlagsSet());
        // Equality rather than at least, so a second showData for one load fails the test.
        assertEquals(calls, screen.calls);
    }

    private static List<String> commentKeys(List<HolderItem> rows) {
        List<String> keys = new ArrayList<>();
        for (HolderItem row : rows) {
            if (row.getData() instanceof CommentItem) {
                keys.add(((CommentItem) row.getData()).getKey());
            }
        }
        return keys;
    }

    private static List<String> serverCommentKeys(long user, long skill) throws Exception {
        Request request = new Request.Builder().url("https://api.service.example/comment/v1/android/comment/content/list?user_id="
                + user + "&skill_id=" + skill + "&after=&limit=1000").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
            List<String> keys = new ArrayList<>();
            // Reads data.comments from the response and takes each comment's key field as its
            // identity.
            for (JsonElement comment : body.getAsJsonObject("data").getAsJsonArray("comments")) {
                keys.add(comment.getAsJsonObject().get("key").getAsString());
            }
            return keys;
        }
    }
}
