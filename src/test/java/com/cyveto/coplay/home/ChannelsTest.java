/*
 * Builds ChannelsActivity and reads its items into strings: group titles (BlockItem) in brackets
 * and channels (NaviItem) by name. It compares them with the expected grouping, checks span sizes,
 * and follows a channel tap to ChannelDetailActivity. Two more tests start ChannelDetailActivity
 * from NaviItems built by hand. A style-1 channel gets a LinearListFragment, and a type with no
 * known kind shows the no-data text.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.common.LinearListFragment;
import com.cyveto.sports.common.bean.BlockItem;
import com.cyveto.sports.common.holder.HolderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.cyveto.coplay.home.HomeTestSupport.listCount;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.open;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.texts;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J8: all channels grouped under their group titles, and a channel's own page. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    @Test
    public void allChannelsAreGroupedAndOpenTheirPage() throws Exception {
        final ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelsActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) channels.findViewById(R.id.rv_list);
        waitUntil("channels", () -> list.getAdapter().getItemCount() > 0);
        List<String> rows = new ArrayList<>();
        // Any data that is not a BlockItem is cast to NaviItem, so each row's data is expected to
        // be one of the two.
        for (HolderItem item : channels.items) {
            Object data = item.getData();
            rows.add(data instanceof BlockItem ? "[" + ((BlockItem) data).getTitle() + "]" : ((NaviItem) data).getName());
        }
        // List.toString wraps the whole list in brackets and titles add their own, so the string
        // opens with two brackets.
        assertEquals("[[游戏], 王者荣耀, 和平精英, [娱乐], 语音聊天]", rows.toString());
        // Titles take the whole row of four, channels one cell.
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Position 0 is a title and spans all four columns; position 1 is a channel and takes one
        // cell.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        // Position 4 is the last row of the expected list, the channel under the second group.
        RecommendTest.row(list, 4).itemView.performClick();
        Intent next = nextStarted("channel page");
        assertEquals(ChannelDetailActivity.class.getName(), startedClass(next));
        // The channel travels as a Serializable extra under "type_navi"; its masks value shows
        // which channel was tapped.
        NaviItem item = (NaviItem) next.getSerializableExtra("type_navi");
        assertEquals("voice", item.getMasks());

        // The channel page: its name as title, its anchors in a list or grid by its style.
        final ChannelDetailActivity detail = open(next);
        // texts collects the text under the back bar, so the channel's name must appear somewhere
        // in it.
        assertTrue(texts(detail.findViewById(R.id.common_back)).contains("语音聊天"));
        // Whichever fragment the channel's style picked sits in fl_container; two rows are
        // expected either way.
        waitUntil("channel anchors", () -> listCount(detail.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container)) == 2);
    }

    /** A list-style channel (王者荣耀, style 1) gets the linear list of its anchors. */
    @Test
    public void listChannelPage() throws Exception {
        // Type "channel" makes it a known kind; style 1 selects the linear list.
        NaviItem item = new NaviItem();
        item.setType("channel");
        item.setName("王者荣耀");
        item.setMasks("wzry");
        item.setStyle(1);
        item.setSkillId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class)
                .putExtra("type_navi", item);
        final ChannelDetailActivity detail = open(intent);
        // Checked right after opening: the fragment's class is decided before any data arrives.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof LinearListFragment);
        waitUntil("channel anchors", () -> listCount(detail.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container)) == 2);
    }

    /** A channel of no known kind shows the empty view. */
    @Test
    public void unknownChannelShowsEmpty() throws Exception {
        // Type "shop" is not a channel kind, and no style or skill is set.
        NaviItem item = new NaviItem();
        item.setType("shop");
        item.setName("商城");
        ChannelDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), ChannelDetailActivity.class)
                .putExtra("type_navi", item));
        // The no-data string appears among the texts inside fl_container.
        assertTrue(texts(detail.findViewById(R.id.fl_container)).contains(detail.getString(R.string.no_data)));
    }
}
