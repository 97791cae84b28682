/*
 * Opens an anchor's profile through the AnchorDetailActivityTest helpers, taps its first price row
 * and checks the CommentDrawerFragment placed in fl_container. tapPriceRow returns the
 * SkillPriceItem behind the tapped row. settle polls the drawer's adapter until its row count
 * holds steady, and comments counts comment rows while asserting that each belongs to that skill.
 * The second test recreates the activity and checks that the rebuilt drawer still lists the same
 * skill's comments.
 */
package com.cyveto.coplay.anchor;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.CommentItem;
import com.cyveto.coplay.bean.SkillPriceItem;
import com.cyveto.coplay.common.ListAdapter;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.holder.HolderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: tapping a price row on the anchor's profile opens the skill's comments drawer: that skill's
 * products, its comment count and comments, load more, the order button (login first when logged
 * out) and the close button.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDrawerFragmentTest {

    @Test
    public void priceRowOpensTheSkillCommentsDrawer() throws Exception {
        // This class has no teardown. Logging out here makes the order tap below land on
        // LoginActivity whatever an earlier test left behind.
        LoginHelper.logout();
        AnchorDetailActivity activity = AnchorDetailActivityTest.open(10001, null);
        SkillPriceItem skill = tapPriceRow(activity);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(fragment instanceof CommentDrawerFragment);
        RecyclerView rows = fragment.getView().findViewById(R.id.rv_list);
        List<HolderItem> items = settle(rows);
        // In these items position holds a layout id: row 0 is the products row and row 1 is the
        // title.
        assertEquals(R.layout.item_recycle_view, items.get(0).position);
        assertEquals(R.layout.item_person_title, items.get(1).position);
        assertEquals(Math.min(skill.getComment(), 20), comments(items, skill));

        ((com.scwang.smartrefresh.layout.c.a) fragment).a(null);
        // After the direct load-more call above, waits a fixed 40 rounds of 50 ms (about 2
        // seconds) for the next page.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Load more appends the next page of this skill's comments (none once all are shown).
        int more = Math.min(Math.max(skill.getComment() - 20, 0), 20);
        // Example: with 35 comments, more = min(max(15, 0), 20) = 15 extra rows; with 12 comments,
        // more = 0 and the count stays the same.
        assertEquals(items.size() + more, rows.getAdapter().getItemCount());

        // Still logged out, so ordering from the drawer asks for a login first.
        fragment.getView().findViewById(R.id.tv_order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        fragment.getView().findViewById(R.id.iv_close).performClick();
        // Runs a second of main-looper time so the close can take effect before isAdded is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fragment.isAdded());
    }

    /** After a rotation the system rebuilds the drawer, which still lists its skill's comments. */
    @Test
    public void recreatedDrawerKeepsItsSkill() throws Exception {
        // Uses controller rather than open so that recreate is available. recreate destroys and
        // rebuilds the activity the way a configuration change does.
        ActivityController<AnchorDetailActivity> controller = AnchorDetailActivityTest.controller(10001, null);
        SkillPriceItem skill = tapPriceRow(controller.get());
        controller.recreate();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The drawer is looked up again after recreate, so the rows checked belong to the rebuilt
        // fragment, yet they are checked against the skill tapped before.
        assertEquals(Math.min(skill.getComment(), 20), comments(settle(fragment.getView().findViewById(R.id.rv_list)), skill));
    }

    private static SkillPriceItem tapPriceRow(AnchorDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // indexOf gives the first price row on the profile.
        int position = AnchorDetailActivityTest.rowTypes(activity).indexOf(R.layout.item_person_price);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view and laid out before it is tapped.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // activity.items follows adapter order, so the same position gives the tapped row's skill.
        return (SkillPriceItem) activity.items.get(position).getData();
    }

    /** Counts the comment rows, each of which must belong to the skill. */
    private static int comments(List<HolderItem> items, SkillPriceItem skill) {
        int comments = 0;
        for (HolderItem item : items) {
            if (item.getData() instanceof CommentItem) {
                comments++;
                assertEquals(skill.getId(), ((CommentItem) item.getData()).getSkill().getId());
            }
        }
        return comments;
    }

    /** Waits until the drawer's rows stop changing (both requests answered), then returns them. */
    private static List<HolderItem> settle(RecyclerView rows) throws InterruptedException {
        ListAdapter adapter = (ListAdapter) rows.getAdapter();
        // Starting at -1 means the first reading never counts as unchanged.
        int count = -1;
        for (int i = 0, same = 0; i < 200 && same < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            int now = adapter.getItemCount();
            // The count must read the same non-zero value 10 rounds in a row (about half a
            // second); any change or a zero resets the run. After 200 rounds (about 10 seconds)
            // the last count is used as is.
            same = now > 0 && now == count ? same + 1 : 0;
            count = now;
        }
        List<HolderItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add((HolderItem) adapter.getItem(i));
        }
        return items;
    }
}
