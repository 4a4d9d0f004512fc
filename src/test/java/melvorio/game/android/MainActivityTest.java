/*
 * Drives the menu activity under Robolectric. The tests cover the manifest launch, balances kept
 * in the "player" preferences, the buttons that open the game and the shop, and the exit question
 * asked by both the exit button and back. The first test relies on Robolectric starting each test
 * with empty preferences.
 */
package melvorio.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import melvorio.game.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE);

    // The start command of the README: the launcher activity of the manifest, through ZwApplication.
    @Test
    public void launcherStartsMainActivityAndFirstStartSeedsBalance() throws Exception {
        // The manifest's application class must be ZwApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZwApplication);
        // Resolves the launcher intent the way a device would and checks that it names
        // MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("melvorio.game");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(MainActivity.class, launcher);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch)
                .setup().get();
        for (int id : new int[] { R.id.but_start, R.id.but_shop, R.id.but_exit })
            assertTrue(main.findViewById(id).isShown());
        // A first start with no saved keys seeds 2005 coins, 3 reshuffles and 3 tips.
        assertEquals(2005, prefs.getInt("Coins", 0));
        assertEquals(3, prefs.getInt("Refreshs", 0));
        assertEquals(3, prefs.getInt("Tips", 0));
    }

    @Test
    public void laterStartKeepsSavedBalanceEvenAtZero() {
        prefs.edit().putInt("Coins", 40).putInt("Tips", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(40, prefs.getInt("Coins", 0));
        assertEquals(1, prefs.getInt("Tips", 0));
        // A saved 0 still counts as a balance and must not be reseeded; the -1 default tells a
        // stored 0 from a missing key.
        prefs.edit().putInt("Coins", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, prefs.getInt("Coins", -1));
        assertEquals(1, prefs.getInt("Tips", 0));
    }

    @Test
    public void startAndShopOpenTheirActivities() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.but_start).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees the shop
        // intent.
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.but_shop).performClick();
        assertEquals(MarketActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitButtonAndBackAskBeforeClosing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.but_exit).performClick();
        // Declining keeps the activity; back is consumed, returning true, and shows the same
        // question, which a yes answer turns into finishing.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Answers the newest dialog after checking its exit question, then runs the main looper so the
     * dismissal is processed.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
