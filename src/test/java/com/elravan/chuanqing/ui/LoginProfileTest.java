/*
 * Exercises the sign-in and profile screens under Robolectric against a StubServer started for
 * each test. giveAccount writes one social account to a Properties file and points the
 * chuanqing.social.account property at it, so a later tap on a LoginActivity button signs that
 * account in. tearDown clears the property so each test starts with no account. signIn drives the
 * whole hand-off: it taps the avatar, builds the LoginActivity that was asked for a result,
 * presses a login button, waits for the login to finish and feeds its result back. await polls a
 * Callable while idling the main looper.
 */
package com.elravan.chuanqing.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and url() reports the one chosen.
        server = StubServer.start(0, new File("stubs/server"));
        System.setProperty("chuanqing.server", server.url());
    }

    /** Gives the social stand-in the account to sign in, with the avatar at the server's path avatar. */
    private void giveAccount(String openId, String avatar) throws Exception {
        Properties account = new Properties();
        account.setProperty("openid", openId);
        account.setProperty("nickname", "小青");
        // avatar is a path such as /images/card_image.png on this server, so the avatar is loaded
        // from it as well.
        account.setProperty("headimgurl", server.url() + avatar);
        // Properties hold only strings, so sex is written as "2".
        account.setProperty("sex", "2");
        // Each call writes a new temp file, removed when the JVM exits, and points the property at
        // it.
        File file = File.createTempFile("account", ".properties");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        account.store(out, null);
        out.close();
        System.setProperty("chuanqing.social.account", file.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so the next test, such as the one with no account, does not inherit it.
        System.clearProperty("chuanqing.social.account");
        server.stop();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Calls done up to 400 times, sleeping 10 ms and idling the looper after each false
        // result, then asserts done once more so a timeout fails the test.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Taps the screen's avatar, signs in with button on the LoginActivity it opens and hands back the result. */
    private static void signIn(Activity screen, int button) throws Exception {
        screen.findViewById(R.id.image_icon).performClick();
        // The avatar tap must start LoginActivity for a result. Its intent both builds the login
        // screen and serves as the request when the result is handed back.
        Intent toLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(button).performClick();
        // The sign-in counts as done once LoginActivity is finishing.
        await(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // receiveResult matches toLogin against the pending request, so the screen's
        // onActivityResult runs with the login's result intent.
        shadowOf(screen).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    @Test
    public void guidePagesMoveTheDot() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) login.findViewById(R.id.page_indicator);
        assertEquals(3, dots.getChildCount());
        ViewPager pager = (ViewPager) login.findViewById(R.id.guidePages);
        assertEquals(3, pager.getAdapter().getCount());
        // Visiting 0, 2 and then 1 checks a jump forward by two and a step back. After each move
        // only the dot at the current page has the focused drawable.
        for (int page : new int[] {0, 2, 1}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page ? R.drawable.page_indicator_grey_focused : R.drawable.page_indicator_grey_unfocused,
                        shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weChatAndQqSignInShowTheUserAndLogoutClearsIt() throws Exception {
        // Runs the whole flow once for each platform. openId includes the button id so each pass
        // registers its own user on the server, and platform is the userType the server should
        // record.
        for (int button : new int[] {R.id.login_wechat, R.id.login_qq}) {
            final String openId = "oid-" + button;
            String platform = button == R.id.login_qq ? "QQ" : "WEIXIN";
            giveAccount(openId, "/images/card_image.png");
            final MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
            final ListView list = (ListView) my.findViewById(R.id.list_settings);
            final TextView nick = (TextView) my.findViewById(R.id.txt_nickname);
            // Signed out, the settings list has one row; signed in, it has three.
            assertEquals(1, list.getAdapter().getCount());

            signIn(my, button);
            // Waits for both the nickname on screen and the server's record of the user.
            await(() -> "小青".equals(nick.getText().toString()) && server.user(openId) != null);
            assertEquals(3, list.getAdapter().getCount());
            Map<String, String> user = server.user(openId);
            assertEquals("小青", user.get("nickName"));
            assertEquals(platform, user.get("userType"));
            // The avatar is 160 px wide, transparent at (2, 2) and opaque at (80, 80), taking
            // alpha from the top byte of each pixel; that is, it is cropped round.
            Bitmap avatar = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.image_icon)).getDrawable()).getBitmap();
            assertEquals(160, avatar.getWidth());
            assertEquals(0, avatar.getPixel(2, 2) >>> 24);
            assertEquals(0xff, avatar.getPixel(80, 80) >>> 24);

            // Row 2 of the signed-in list logs out. Tapping it shrinks the list back to one row
            // and clears the stored user.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            await(() -> list.getAdapter().getCount() == 1);
            assertNull(Utils.getUserInfoFromFile(my));
            // The sign-in that is revoked is the one the user made.
            assertFalse(my.getSharedPreferences("umeng_socialize", Activity.MODE_PRIVATE).contains(platform));
            // With nobody signed in, the nickname field falls back to the text_my_collect string.
            assertEquals(my.getString(R.string.text_my_collect), nick.getText().toString());
        }
    }

    @Test
    public void anAvatarThatFailsToLoadStillShowsTheNicknameAndLogout() throws Exception {
        // The test expects this avatar path to fail to load from the server.
        giveAccount("oid-8", "/images/none.png");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        final ListView list = (ListView) my.findViewById(R.id.list_settings);
        signIn(my, R.id.login_wechat);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("小青", ((TextView) my.findViewById(R.id.txt_nickname)).getText().toString());
        // Even with the image failed, the avatar stops being clickable once the user is signed in.
        assertFalse(my.findViewById(R.id.image_icon).isClickable());
    }

    @Test
    public void withNoAccountTheSpinnerClosesAndTheScreenStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No account property is set, so the tap shows a progress dialog that closes without
        // finishing the screen or storing a user.
        login.findViewById(R.id.login_wechat).performClick();
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        await(() -> !spinner.isShowing());
        assertFalse(login.isFinishing());
        assertNull(Utils.getUserInfoFromFile(login));
    }

    @Test
    public void collectionSignsInThroughLoginAndShowsTheKeptUser() throws Exception {
        giveAccount("oid-7", "/images/card_image.png");
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Signed out, the collection screen's settings list has six rows.
        assertEquals(6, ((ListView) collection.findViewById(R.id.list_settings)).getAdapter().getCount());
        signIn(collection, R.id.login_wechat);
        // The nickname is already shown when signIn returns, without any wait.
        assertEquals("小青", ((TextView) collection.findViewById(R.id.txt_nickname)).getText().toString());

        // A second MyCollectionActivity shows the nickname as soon as it is set up, from what the
        // first sign-in stored.
        MyCollectionActivity again = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        assertEquals("小青", ((TextView) again.findViewById(R.id.txt_nickname)).getText().toString());
    }

    @Test
    public void aSmallWindowScrollsTheSettingsRowsPastTheDividers() {
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) collection.findViewById(R.id.list_settings);
        // Collect and the divider show; one scroll moves both off and brings Feedback to the top on a
        // recycled row.
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        // Idling runs the layout pass for the new 50 px height before the list is scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollListBy(70);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt(0) is the first visible row after the 70 px scroll.
        assertEquals(collection.getString(R.string.text_my_setting_feedback),
                ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
    }
}
