/*
 * Feeds hand-built JSON to CQActivity.parse and CQDiscountCard.parse and checks which inputs are
 * accepted, which are refused with false, and which fields come out. activity and card build
 * complete objects, so each case removes or replaces a single field. wrap puts a value under the
 * "data" key, the envelope the parsers read.
 */
package com.elravan.chuanqing.v2.ui;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branches of the parsers that read the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
    private static JSONObject activity() throws Exception {
        // These are the four fields an issue needs; createTime is a long.
        return new JSONObject().put("activityId", 5).put("createTime", 100L).put("logoUrl", "l").put("title", "t");
    }

    private static JSONObject card(int type) throws Exception {
        // cardId reuses the type number, and every card field is set so that a removed field is
        // the only gap.
        return new JSONObject().put("cardId", type).put("cardName", "n").put("imgUrl", "i").put("overview", "o")
                .put("title", "t").put("type", type).put("webUrl", "w").put("author", "a").put("musicUrl", "m");
    }

    private static String wrap(Object data) throws Exception {
        return new JSONObject().put("data", data).toString();
    }

    @Test
    public void activityNeedsDataAndItsFourFieldsButNotCardsOrTopic() throws Exception {
        assertFalse(new CQActivity().parse("not json"));
        assertFalse(new CQActivity().parse("{}"));
        // JSONObject.put with a null value removes the key, so this issue lacks its title.
        assertFalse(new CQActivity().parse(wrap(activity().put("title", null))));
        CQActivity bare = new CQActivity();
        assertTrue(bare.parse(wrap(activity())));
        assertEquals(5, bare.activityId);
        assertNull(bare.cards);
        assertNull(bare.topic);
        // A card missing its kind's own field fails the whole issue.
        JSONObject music = card(BaseCard.CARD_TYPE_MUSIC);
        music.remove("musicUrl");
        assertFalse(new CQActivity().parse(wrap(activity().put("cards", new JSONArray().put(music)))));
        // A topic missing a field fails it too.
        assertFalse(new CQActivity().parse(wrap(activity().put("topic", new JSONObject().put("title", "x")))));
    }

    @Test
    public void unknownCardTypeIsSkipped() throws Exception {
        CQActivity a = new CQActivity();
        // Type 9 is unknown and skipped, and the discount card given in cards does not appear in
        // the result either, leaving only the words card.
        assertTrue(a.parse(wrap(activity().put("cards",
                new JSONArray().put(card(9)).put(card(BaseCard.CARD_TYPE_WORDS)).put(card(BaseCard.CARD_TYPE_DISCOUNT))))));
        assertEquals(1, a.cards.size());
        assertTrue(a.cards.get(0) instanceof WordsCard);
    }

    @Test
    public void discountCardReadsTheFirstEntryAndDropsBrokenProducts() throws Exception {
        // An empty data array is refused.
        assertFalse(new CQDiscountCard().parse(wrap(new JSONArray())));
        JSONObject good = new JSONObject().put("cardId", 7).put("cqPrice", 99).put("originPrice", 120)
                .put("productId", 6001L).put("image", "i").put("productLink", "p").put("productName", "Scarf")
                .put("seller", new JSONObject().put("name", "Silk House"));
        // The copy goes through text, so removing cqPrice from broken leaves good intact.
        JSONObject broken = new JSONObject(good.toString());
        broken.remove("cqPrice");
        JSONObject data = new JSONObject().put("cardName", "D").put("deadline", 200L).put("onlineTime", 100L)
                .put("status", 1).put("imgUrl", "i").put("webUrl", "w")
                .put("products", new JSONArray().put(broken).put(good));
        CQDiscountCard d = new CQDiscountCard();
        // Only the first entry of data is read, and the empty second object does not make parse
        // fail.
        assertTrue(d.parse(wrap(new JSONArray().put(data).put(new JSONObject()))));
        assertEquals(BaseCard.CARD_TYPE_DISCOUNT, d.type);
        assertEquals(200L, d.deadline);
        // broken is dropped and good is kept, so one product remains.
        assertEquals(1, d.productList.size());
        assertEquals(6001L, d.productList.get(0).productId);
        data.remove("deadline");
        // Without deadline the first entry is incomplete, and parse fails.
        assertFalse(new CQDiscountCard().parse(wrap(new JSONArray().put(data))));
    }
}
