/*
 * Runs one timed round of a pair-matching board. startPlay deals tiles in like pairs into the
 * inner cells of map, shuffles them, and starts a countdown that tick reposts on timerHandler
 * every second. A first tap selects a tile, and a second tap on a like tile that canLink joins
 * clears both. Clearing the last tile reports state 1, and running out of time reports state 2.
 * All three listeners must be set before startPlay, because it calls each of them.
 */
package melvorio.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melvorio.game.R;

public class GameView extends View {
    static final int ROWS = 8;
    static final int COLS = 6;
    /**
     * Seconds per round, since tick runs once every 1000 ms.
     */
    private static final int TOTAL_TIME = 100;
    /**
     * Tile kind k is drawn with TILES[k - 1], so kinds run from 1 to 6.
     */
    private static final int[] TILES = { R.drawable.tile_0, R.drawable.tile_1, R.drawable.tile_2,
            R.drawable.tile_3, R.drawable.tile_4, R.drawable.tile_5 };
    /**
     * Row and column steps for down, up, right and left.
     */
    private static final int[][] DIRECTIONS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
    /**
     * startPlay builds the clear sound from this context, so initSound has to run before the first
     * round.
     */
    private static Context soundContext;

    /**
     * Hint and reshuffle counts: the host writes them, and autoClear and refreshChange lower them.
     */
    public int Help;
    public int Refresh;
    public MediaPlayer player;

    // tile kind 1..TILES.length, 0 for an empty cell; the first and last row and column are the empty ring
    final int[][] map = new int[ROWS + 2][COLS + 2];
    private final Drawable[] tiles = new Drawable[TILES.length];
    private final Paint selectPaint = new Paint();
    /**
     * -1 means nothing is selected; selectedCol only counts while selectedRow is 0 or more.
     */
    private int selectedRow = -1;
    private int selectedCol;
    private int leftTime;

    private OnStateListener onStateListener;
    private OnTimerListener onTimerListener;
    private OnToolsChangeListener onToolsChangeListener;

    private final Handler timerHandler = new Handler();
    /**
     * Counts down one second, reports it, and reposts itself while time remains. At 0 it reports
     * state 2 and stops, so a round that starts at 100 ends after 100 runs.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            leftTime--;
            onTimerListener.onTimer(leftTime);
            if (leftTime > 0)
                timerHandler.postDelayed(this, 1000);
            else
                setMode(2);
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TILES.length; i++)
            tiles[i] = context.getDrawable(TILES[i]);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4);
        selectPaint.setColor(Color.BLACK);
    }

    public static void initSound(Context context) {
        soundContext = context.getApplicationContext();
    }

    public void setOnStateListener(OnStateListener listener) {
        onStateListener = listener;
    }

    public void setOnTimerListener(OnTimerListener listener) {
        onTimerListener = listener;
    }

    public void setOnToolsChangedListener(OnToolsChangeListener listener) {
        onToolsChangeListener = listener;
    }

    public int getTotalTime() {
        return TOTAL_TIME;
    }

    public int getRefreshNum() {
        return Refresh;
    }

    public int getTipNum() {
        return Help;
    }

    public void setMode(int stateMode) {
        onStateListener.OnStateChanged(stateMode);
    }

    public void startPlay() {
        if (player == null)
            player = MediaPlayer.create(soundContext, R.raw.link);
        for (int i = 0; i < ROWS * COLS; i++)
            map[i / COLS + 1][i % COLS + 1] = i / 2 % TILES.length + 1;
        shuffle();
        leftTime = TOTAL_TIME;
        onTimerListener.onTimer(leftTime);
        onToolsChangeListener.onRefreshChanged(Refresh);
        onToolsChangeListener.onTipChanged(Help);
        startTimer();
    }

    public void RePlay() {
        startPlay();
    }

    public void startNextPlay() {
        startPlay();
    }

    public void startTimer() {
        // Removing a pending tick first keeps repeated calls from running two countdowns.
        timerHandler.removeCallbacks(tick);
        timerHandler.postDelayed(tick, 1000);
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(tick);
    }

    public void refreshChange() {
        if (Refresh <= 0)
            return;
        shuffle();
        Refresh--;
        onToolsChangeListener.onRefreshChanged(Refresh);
    }

    public void autoClear() {
        if (Help <= 0)
            return;
        // Tries cell pairs a < b in row-major order and clears only the first pair that links, so
        // a hint is spent only when some pair can join.
        for (int a = 0; a < ROWS * COLS; a++)
            for (int b = a + 1; b < ROWS * COLS; b++)
                if (canLink(a / COLS + 1, a % COLS + 1, b / COLS + 1, b % COLS + 1)) {
                    Help--;
                    onToolsChangeListener.onTipChanged(Help);
                    clear(a / COLS + 1, a % COLS + 1, b / COLS + 1, b % COLS + 1);
                    return;
                }
    }

    // deals the tiles on the board again at random over the cells that hold them
    private void shuffle() {
        // Collects every nonzero kind, shuffles them, and pops them back into the same nonzero
        // cells, so the list ends empty.
        List<Integer> kinds = new ArrayList<Integer>();
        for (int[] row : map)
            for (int kind : row)
                if (kind != 0)
                    kinds.add(kind);
        Collections.shuffle(kinds);
        for (int[] row : map)
            for (int c = 0; c < row.length; c++)
                if (row[c] != 0)
                    row[c] = kinds.remove(kinds.size() - 1);
        // The selected cell may now hold another kind.
        selectedRow = -1;
        invalidate();
    }

    int tilesLeft() {
        int left = 0;
        for (int[] row : map)
            for (int kind : row)
                if (kind != 0)
                    left++;
        return left;
    }

    private void clear(int r1, int c1, int r2, int c2) {
        map[r1][c1] = 0;
        map[r2][c2] = 0;
        selectedRow = -1;
        if (player != null)
            player.start();
        invalidate();
        if (tilesLeft() == 0) {
            stopTimer();
            setMode(1);
        }
    }

    // like tiles join when a line of at most three straight segments through empty cells links them
    boolean canLink(int r1, int c1, int r2, int c2) {
        // Rejects the same cell twice, an empty first cell and unlike kinds.
        if ((r1 == r2 && c1 == c2) || map[r1][c1] == 0 || map[r1][c1] != map[r2][c2])
            return false;
        if (oneTurn(r1, c1, r2, c2))
            return true;
        // Walks each direction over empty cells, the outer ring included, and tries oneTurn from
        // each cell, so a path has at most two turns.
        for (int[] d : DIRECTIONS)
            for (int r = r1 + d[0], c = c1 + d[1]; r >= 0 && r <= ROWS + 1 && c >= 0 && c <= COLS + 1
                    && map[r][c] == 0; r += d[0], c += d[1])
                if (oneTurn(r, c, r2, c2))
                    return true;
        return false;
    }

    private boolean oneTurn(int r1, int c1, int r2, int c2) {
        // The corner has to be empty, because straight checks only the cells strictly between its
        // ends.
        return straight(r1, c1, r2, c2)
                || map[r1][c2] == 0 && straight(r1, c1, r1, c2) && straight(r1, c2, r2, c2)
                || map[r2][c1] == 0 && straight(r1, c1, r2, c1) && straight(r2, c1, r2, c2);
    }

    // true when both cells stand in one row or column with only empty cells between them
    private boolean straight(int r1, int c1, int r2, int c2) {
        if (r1 != r2 && c1 != c2)
            return false;
        int dr = Integer.signum(r2 - r1), dc = Integer.signum(c2 - c1);
        // For one and the same cell the loop never runs and the result is true.
        for (int r = r1 + dr, c = c1 + dc; r != r2 || c != c2; r += dr, c += dc)
            if (map[r][c] != 0)
                return false;
        return true;
    }

    int cellSize() {
        // Fits ROWS + 2 by COLS + 2 cells, so the ring is a blank margin; a 480 by 800 view gives
        // min(60, 80) = 60.
        return Math.min(getWidth() / (COLS + 2), getHeight() / (ROWS + 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even for ignored events, so later events keep coming.
        if (event.getAction() != MotionEvent.ACTION_DOWN || leftTime <= 0)
            return true;
        int r = (int) (event.getY() / cellSize()), c = (int) (event.getX() / cellSize());
        if (r < 1 || r > ROWS || c < 1 || c > COLS || map[r][c] == 0)
            return true;
        // A tap that does not link, including one on the selected tile, moves the selection there.
        if (selectedRow >= 0 && canLink(selectedRow, selectedCol, r, c)) {
            clear(selectedRow, selectedCol, r, c);
        } else {
            selectedRow = r;
            selectedCol = c;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = cellSize();
        for (int r = 1; r <= ROWS; r++)
            for (int c = 1; c <= COLS; c++)
                if (map[r][c] != 0) {
                    // Cell (r, c) fills the square at c * size, r * size, the inverse of the
                    // mapping in onTouchEvent.
                    tiles[map[r][c] - 1].setBounds(c * size, r * size, (c + 1) * size, (r + 1) * size);
                    tiles[map[r][c] - 1].draw(canvas);
                }
        if (selectedRow >= 0)
            canvas.drawRect(selectedCol * size, selectedRow * size, (selectedCol + 1) * size,
                    (selectedRow + 1) * size, selectPaint);
    }
}
