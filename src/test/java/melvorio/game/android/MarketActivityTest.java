/*
 * Checks the shop list and what buying credits to the "player" preferences. The billing answer
 * comes from the shared Purchase instance, whose answerWith sets the code every later order gets.
 * A purchase credits balances only under a code the app accepts, such as "102", and never under
 * UNPAID.
 */
package melvorio.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import melvorio.game.R;
import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE);

    @After
    public void answerUnpaidAgain() {
        Purchase.getInstance().answerWith(Purchase.UNPAID);
    }

    @Test
    public void shopListsTenItemsInOrderAndExitFinishes() {
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
        ListView list = shop.findViewById(R.id.list_market);
        String[] names = { "金币X10", "金币X500", "金币X2000", "金币X20000", "提示X30", "提示X100", "提示X1000",
                "重排X10", "重排X50", "重排X500" };
        String[] prices = { "0.1元", "8元", "15元", "25元", "2元", "6元", "12元", "4元", "10元", "20元" };
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.item_name)).getText().toString());
            assertEquals(prices[i], ((TextView) row.findViewById(R.id.item_price)).getText().toString());
        }
        shop.findViewById(R.id.but_exit).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void unpaidBuyCreditsNothing() {
        prefs.edit().putInt("Coins", 100).commit();
        // Position 1 is the 500-coin pack; under UNPAID the balance stays at 100.
        buy(Robolectric.buildActivity(MarketActivity.class).setup().get(), 1);
        assertEquals(100, prefs.getInt("Coins", 0));
    }

    @Test
    public void paidBuysCreditWhatTheirNamesSay() {
        prefs.edit().putInt("Coins", 100).putInt("Tips", 2).putInt("Refreshs", 3).commit();
        // Trace: position 1 adds 500 coins (100 to 600), position 4 adds 30 tips (2 to 32) and
        // position 9 adds 500 reshuffles (3 to 503).
        Purchase.getInstance().answerWith("102");
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class).setup().get();
        buy(shop, 1);
        buy(shop, 4);
        buy(shop, 9);
        assertEquals(600, prefs.getInt("Coins", 0));
        assertEquals(32, prefs.getInt("Tips", 0));
        assertEquals(503, prefs.getInt("Refreshs", 0));
    }

    private static void buy(MarketActivity shop, int position) {
        // Runs pending main-thread work before and after the click, so anything the click posts is
        // done before the asserts.
        ShadowLooper.idleMainLooper();
        ListView list = shop.findViewById(R.id.list_market);
        // Builds a fresh row for the position and clicks its buy button, which relies on getView
        // wiring the click.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_buy).performClick();
        ShadowLooper.idleMainLooper();
    }
}
