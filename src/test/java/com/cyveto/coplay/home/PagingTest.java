package com.cyveto.coplay.home;

import android.content.Context;

import com.cyveto.coplay.App;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.common.ListContract;
import com.cyveto.coplay.home.genius.GeniusFragment;
import com.cyveto.coplay.home.recommend.RecommendPresenter;
import com.cyveto.sports.common.bean.From;
import com.cyveto.sports.common.holder.HolderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rule the home pages page by: a first page replaces the list, the next one asks the stand-in
 * server for what follows "after", the key of the last row shown, and appends it.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    /** Records each list a controller shows. */
    static final class Shown implements ListContract<HolderItem> {
        final Semaphore calls = new Semaphore(0);
        volatile List<HolderItem> last;

        @Override
        public Context getContext() {
            return App.getContext();
        }

        @Override
        public void showData(List<HolderItem> resultList) {
            last = resultList;
            calls.release();
        }

        @Override
        public void showEmpty() {
        }

        List<HolderItem> await() throws InterruptedException {
            assertTrue(calls.tryAcquire(20, TimeUnit.SECONDS));
            // The controller takes new requests once it has recorded the end of this one, just
            // after showing it.
            Thread.sleep(300);
            return last;
        }
    }

    static List<Long> ids(List<HolderItem> items) {
        List<Long> ids = new ArrayList<>();
        for (HolderItem item : items) {
            if (item.getData() instanceof ExUserItem) {
                ids.add(((ExUserItem) item.getData()).getId());
            }
        }
        return ids;
    }

    /** Rule: a channel page asks for the anchors after the last shown key and appends them. */
    @Test
    public void channelPagesPageByTheLastKey() throws Exception {
        GeniusFragment loader = new GeniusFragment("recommend", new From());
        Shown shown = new Shown();
        loader.attachView(shown);
        loader.loadPage();
        List<HolderItem> page = shown.await();
        assertEquals("[10001, 10002, 10003]", ids(page).toString());
        // Nothing after the last key: the list stays as it is.
        loader.refreshPage();
        assertSame(page, shown.await());
        assertEquals("[10001, 10002, 10003]", ids(page).toString());
        // With 10002 last, the next page is what follows 10002.
        page.remove(2);
        loader.refreshPage();
        assertEquals("[10001, 10002, 10003]", ids(shown.await()).toString());
        // A new first page replaces the list.
        loader.loadPage();
        assertEquals("[10001, 10002, 10003]", ids(shown.await()).toString());
    }

    /** Rule: the recommend page loads more the same way, after its last user card. */
    @Test
    public void recommendPagePagesByTheLastKey() throws Exception {
        RecommendPresenter presenter = new RecommendPresenter("recommend", 0, new From());
        Shown shown = new Shown();
        presenter.attachView(shown);
        presenter.loadPage();
        List<HolderItem> page = shown.await();
        assertEquals(5, page.size());
        page.remove(4);
        page.remove(3);
        presenter.refreshPage();
        assertEquals("[10001, 10002, 10003]", ids(shown.await()).toString());
        presenter.refreshPage();
        assertEquals(5, shown.await().size());
    }
}
