/*
 * Drives the share button and item entries of MainActivity's cards against the stub server and
 * checks the intents they start. setUp starts the server, points the app at it through the
 * chuanqing.server property and then launches the activity. page turns to a named card and then
 * drains the activity intents recorded along the way, so the tests see only what their own click
 * starts. The detail URLs are also fetched from the server to show that real pages stand behind
 * them.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.elravan.chuanqing.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardShareEntryTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/server"));
        // The property is set before the activity is built, so the activity's fetches go to this
        // server.
        System.setProperty("chuanqing.server", server.url());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** The pager's page whose card_name reads cardName, waiting for the fetches. */
    private View page(String cardName) throws Exception {
        View page = MusicCardTest.page(main, cardName);
        // Empties the recorded started-activity queue; the loop body is deliberately empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return page;
    }

    private String openedDetailUrl() {
        // Asserts the click opened DetailActivity and returns the url extra it carries.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra("url");
    }

    @Test
    public void shareOffersWeChatMomentsAndQqWithTheCard() throws Exception {
        page("Image").findViewById(R.id.image_share).performClick();
        // The click starts a chooser; its EXTRA_INTENT and EXTRA_INITIAL_INTENTS hold the
        // per-platform send intents, which are keyed here by their platform extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Map<String, Intent> sends = new HashMap<String, Intent>();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        sends.put(first.getStringExtra("com.umeng.socialize.platform"), first);
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            sends.put(((Intent) p).getStringExtra("com.umeng.socialize.platform"), (Intent) p);
        }
        // There are three distinct platform keys; a repeated key would overwrite an entry and
        // shrink the map.
        assertEquals(3, sends.size());
        String page = server.url() + "/card/101";
        for (String platform : new String[] {"WEIXIN", "WEIXIN_CIRCLE", "QQ"}) {
            Intent send = sends.get(platform);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Moments takes the overview as its title and the name as its text (BaseCard).
            boolean circle = platform.equals("WEIXIN_CIRCLE");
            // For example, the QQ intent has subject "Image" and text "Folded by hand", a newline
            // and the card page URL ending /card/101; WEIXIN_CIRCLE swaps the two strings.
            assertEquals(circle ? "Folded by hand" : "Image", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals((circle ? "Image" : "Folded by hand") + "\n" + page, send.getStringExtra(Intent.EXTRA_TEXT));
            // All three intents carry the same stream, the card image URL on the stub server.
            assertEquals(server.url() + "/images/card_image.png",
                    send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
    }

    @Test
    public void imageEntryAndDiscountProductOpenTheItemPage() throws Exception {
        page("Image").findViewById(R.id.item_entry).performClick();
        String item = openedDetailUrl();
        assertEquals(server.url() + "/product/5001", item);
        // fetch throws on a 404, so this also proves the product page exists.
        assertTrue(DetailAndLoadingTest.fetch(item).contains("<h1>Paper lantern</h1><p>Folded by hand</p>"));

        ListView products = (ListView) page("Discount").findViewById(R.id.listview);
        // A fresh row view is built to pass as the clicked view; position 1 is the second product,
        // which opens product 6002.
        products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
        String product = openedDetailUrl();
        assertEquals(server.url() + "/product/6002", product);
        assertTrue(DetailAndLoadingTest.fetch(product).contains("<h1>Clay Shop·Mug</h1><p>¥35 <s>¥50</s></p>"));
    }
}
