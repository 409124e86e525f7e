/*
 * Checks that an item added to the dance list from its detail page appears on the dance-list
 * screen. The test signs in, opens item 120's detail page through its route, and clicks the add
 * button. It then opens MineDanceListActivity and looks for the screen title and the item's title
 * as the stub server holds it.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.StubServer;

/** My dance list, as the mine tab opens it: the items added with "add to dance list". */
@RunWith(RobolectricTestRunner.class)
public class MineDanceListActivityTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void anItemAddedToTheDanceListIsListed() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.signIn("newbie", "newbie123");
        EnjoyVideoDetailActivity item = Screens.open(new Intent(app, EnjoyVideoDetailActivity.class)
                .setData(Uri.parse("tv.lorridor://nsvideo/video/detail?id=120")));
        // The add click sends a request, so Net.settle lets it finish before the list screen is
        // opened and reads the list.
        item.findViewById(R.id.tv_add_dancing_list).performClick();
        Net.settle();

        List<String> texts = Screens.texts(Screens.open(new Intent(app, MineDanceListActivity.class)));
        assertTrue(texts.contains(app.getString(R.string.title_mine_dance_list)));
        // The expected title comes from the stub server's copy of item 120, so the check tracks
        // whatever the stub data holds.
        assertTrue(texts.contains(StubServer.data().item("120").title));
    }
}
