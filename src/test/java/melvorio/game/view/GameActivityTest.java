/*
 * Drives GameActivity and its GameView under Robolectric. The tests cover the coin charge per
 * round, tapping pairs, the win and lose dialogs and their replay, the reshuffle and hint buttons,
 * pausing the clock and sound, and the shop redirect below ten coins. Time passes only when the
 * paused main looper is idled, so each second of idling runs one tick. The final tests call
 * canLink on bare GameView boards.
 */
package melvorio.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import melvorio.game.R;
import melvorio.game.android.GameActivity;
import melvorio.game.android.MarketActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE);
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameView view;

    /**
     * Saves the given coins with one reshuffle and one hint, takes the activity through resume,
     * and runs the work it posted.
     */
    private void start(int coins) {
        // media longer than a round: the host replays a short looping clip without end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000000, 0));
        prefs.edit().putInt("Coins", coins).putInt("Refreshs", 1).putInt("Tips", 1).commit();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        view = game.findViewById(R.id.game_view);
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int timeShown() {
        // The timer bar's progress is the time the player sees.
        return ((SeekBar) game.findViewById(R.id.timer)).getProgress();
    }

    private AlertDialog dialog(String message) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tap(int row, int col) {
        // Taps the centre of a cell; with size 60, tap(2, 5) lands at x 330, y 150, which
        // onTouchEvent maps back to row 2, column 5.
        int size = view.cellSize();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (col + 0.5f) * size,
                (row + 0.5f) * size, 0));
    }

    @Test
    public void startingAGamePaysTenCoinsAndDealsAFullBoard() {
        start(100);
        // Starting a round takes 10 coins, 100 down to 90.
        assertEquals(90, prefs.getInt("Coins", 0));
        assertEquals("90", text(R.id.user_score));
        assertEquals("1", text(R.id.text_refresh_num));
        assertEquals("1", text(R.id.text_tip_num));
        assertEquals(GameView.ROWS * GameView.COLS, view.tilesLeft());
        assertEquals(view.getTotalTime(), timeShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(view.getTotalTime() - 1, timeShown());
    }

    @Test
    public void matchedPairsClearAndTheLastOneWins() {
        start(100);
        // Empties the board and leaves two pairs.
        for (int[] row : view.map)
            Arrays.fill(row, 0);
        view.map[2][2] = view.map[2][5] = 1;
        view.map[4][1] = view.map[6][3] = 2;
        tap(2, 2);
        // Kinds differ, so this only moves the selection.
        tap(4, 1);
        // Links through the empty corner (4, 3) and clears the second pair.
        tap(6, 3);
        assertEquals(2, view.tilesLeft());
        tap(2, 2);
        tap(2, 5);
        // Clearing the last pair wins, and the positive answer deals a full board with a full
        // clock.
        answer(dialog("你赢了!"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(GameView.ROWS * GameView.COLS, view.tilesLeft());
        assertEquals(view.getTotalTime(), timeShown());
    }

    @Test
    public void timeRunningOutLosesAndReplayChargesAgain() {
        start(100);
        // 100 seconds run 100 ticks, bringing the clock to 0 and showing the lose dialog.
        ShadowLooper.idleMainLooper(view.getTotalTime(), TimeUnit.SECONDS);
        assertEquals(0, timeShown());
        view.map[1][1] = 0; // one tile short, so that the replay is seen to deal a new board
        answer(dialog("你输了!"), AlertDialog.BUTTON_POSITIVE);
        // The replay charges again: 90 down to 80.
        assertEquals(80, prefs.getInt("Coins", 0));
        assertEquals("80", text(R.id.user_score));
        assertEquals(GameView.ROWS * GameView.COLS, view.tilesLeft());
        assertEquals(view.getTotalTime(), timeShown());
    }

    @Test
    public void shuffleAndHintEachUseOneAndStopAtNone() {
        start(100);
        String before = Arrays.deepToString(view.map);
        // With one reshuffle the board changes but keeps all its tiles; the second click finds 0
        // and changes nothing.
        game.findViewById(R.id.refresh_btn).performClick();
        assertNotEquals(before, Arrays.deepToString(view.map));
        assertEquals(GameView.ROWS * GameView.COLS, view.tilesLeft());
        assertEquals("0", text(R.id.text_refresh_num));
        assertEquals(0, prefs.getInt("Refreshs", -1));
        before = Arrays.deepToString(view.map);
        game.findViewById(R.id.refresh_btn).performClick();
        assertEquals(before, Arrays.deepToString(view.map));

        // The one hint clears a pair (48 to 46), the count is saved as 0, and a second click
        // clears nothing.
        game.findViewById(R.id.tip_btn).performClick();
        assertEquals(GameView.ROWS * GameView.COLS - 2, view.tilesLeft());
        assertEquals("0", text(R.id.text_tip_num));
        assertEquals(0, prefs.getInt("Tips", -1));
        game.findViewById(R.id.tip_btn).performClick();
        assertEquals(GameView.ROWS * GameView.COLS - 2, view.tilesLeft());
    }

    @Test
    public void backAsksToQuitAndPauseStopsTheClockAndSound() {
        start(100);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(dialog("确定要退出游戏吗?"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        // Reads the activity's private music player before pausing replaces it.
        MediaPlayer music = ReflectionHelpers.getField(game, "player");
        view.player.start(); // a pair was cleared
        shadowOf(view.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // fails as on a device
        // While stopped the clock holds at full for 5 seconds; after resuming one second lowers it
        // by one.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(view.getTotalTime(), timeShown());
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(view.getTotalTime() - 1, timeShown());
        // The first music player has been released, while the clear sound player is left STARTED.
        assertEquals("music of the first start is released", State.END, shadowOf(music).getState());
        assertEquals(State.STARTED, shadowOf(view.player).getState());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(dialog("确定要退出游戏吗?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void underTenCoinsSendsToTheShopWithoutACrashOrClock() {
        // Below ten coins: after pausing, resuming and 100 seconds, the shop prompt shows, the
        // positive answer opens MarketActivity and finishes the game, and the 5 coins stay
        // untouched.
        start(5);
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(view.getTotalTime(), TimeUnit.SECONDS);
        answer(dialog("您的金币不够，请前往道具商城购买!"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(MarketActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(5, prefs.getInt("Coins", 0));
    }

    @Test
    public void linkJoinsLikeTilesWithAtMostTwoTurns() {
        GameView board = new GameView(RuntimeEnvironment.getApplication(), null);
        // Straight: (2, 3) and (2, 4) are empty between the pair.
        board.map[2][2] = board.map[2][5] = board.map[5][5] = 1;
        assertTrue("straight", board.canLink(2, 2, 2, 5));
        board.map[2][5] = 0;
        // One turn: the corner (2, 5) was just emptied, and (3, 5) and (4, 5) are empty.
        assertTrue("one turn", board.canLink(2, 2, 5, 5));
        for (int c = 2; c <= 5; c++)
            board.map[1][c] = 3;
        board.map[1][1] = board.map[1][6] = 1;
        assertTrue("around the outside ring", board.canLink(1, 1, 1, 6));

        // Two turns: down to (4, 3), right to (4, 4), down through (5, 4) to (6, 4).
        assertTrue("two turns", snake().canLink(3, 3, 6, 4));
        // (5, 5) would need a third turn, since the corners (4, 5) and (5, 3) from (4, 3) are
        // filled.
        assertFalse("three turns", snake().canLink(3, 3, 5, 5));
        GameView walled = snake();
        // Filling (4, 3) leaves no empty cell next to (3, 3), so no path can start.
        walled.map[4][3] = 3;
        assertFalse("blocked", walled.canLink(3, 3, 6, 4));
        walled.map[4][3] = 0;
        walled.map[6][4] = 2;
        assertFalse("unlike tiles", walled.canLink(3, 3, 6, 4));
    }

    // a full board of other tiles, with the empty path (4,3) (4,4) (5,4) from (3,3) to (6,4) and (5,5)
    private static GameView snake() {
        GameView board = new GameView(RuntimeEnvironment.getApplication(), null);
        // Fills only the inner cells with kind 3, so the ring stays empty but cannot be reached.
        for (int r = 1; r <= GameView.ROWS; r++)
            Arrays.fill(board.map[r], 1, GameView.COLS + 1, 3);
        board.map[4][3] = board.map[4][4] = board.map[5][4] = 0;
        board.map[3][3] = board.map[6][4] = board.map[5][5] = 1;
        return board;
    }
}
