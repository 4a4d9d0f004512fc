/*
 * Runs one round of the tile game. onCreate reads the coin, refresh and tip counts from the
 * "player" preferences and charges 10 coins for the round, or offers the shop dialog when fewer
 * than 10 remain. GameView reports back through three listener interfaces: timer ticks move the
 * SeekBar, tool changes update the count labels, and state changes either queue a win or lose
 * dialog on mHandler or stop, release and resume the music and timer. IsStop is shared by the
 * dialogs, buttons and state callback; it is set while a result dialog is up and cleared when a
 * new round starts.
 */
package melvorio.game.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import melvorio.game.R;
import melvorio.game.view.GameView;
import melvorio.game.view.OnStateListener;
import melvorio.game.view.OnTimerListener;
import melvorio.game.view.OnToolsChangeListener;

public class GameActivity extends Activity implements View.OnClickListener, OnStateListener, OnTimerListener,
        OnToolsChangeListener {
    private GameView gameView;
    private ImageButton btnRefresh;
    private ImageButton btnTip;
    private TextView textRefreshNum;
    private TextView textTipNum;
    private SeekBar progress;
    private TextView txtUserScore;

    private ImageButton butPlay;

    private MediaPlayer player;
    /**
     * True from the moment a win or lose message is handled until another round starts; while set,
     * the refresh and tip buttons do nothing and later win or lose states queue no second dialog.
     */
    private boolean IsStop = false;

    /**
     * Copies of the saved "player" values; Coins feeds the score label, while Refreshs and Tips
     * are only handed to gameView when a round starts.
     */
    private int Coins;
    private int Refreshs;
    private int Tips;
    
    /**
     * The entry fee is 10 coins, so the seeded 2005 coins leave 1995 saved after the first round.
     * With fewer than 10, nothing is charged and no sound, music or play starts; message 2 shows
     * the shop dialog instead, and player stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        btnRefresh = findViewById(R.id.refresh_btn);
        textRefreshNum = findViewById(R.id.text_refresh_num);
        btnTip = findViewById(R.id.tip_btn);
        textTipNum = findViewById(R.id.text_tip_num);
        gameView = findViewById(R.id.game_view);
        progress = findViewById(R.id.timer);
        // The bar's maximum is the view's total time so that the values later passed to onTimer
        // fill it in the same units.
        progress.setMax(gameView.getTotalTime());
        btnRefresh.setOnClickListener(this);
        btnTip.setOnClickListener(this);
        gameView.setOnTimerListener(this);
        gameView.setOnStateListener(this);
        gameView.setOnToolsChangedListener(this);
        txtUserScore = findViewById(R.id.user_score);
        Coins = getSharedPreferences("player", MODE_PRIVATE).getInt("Coins", 0);
        Refreshs = getSharedPreferences("player", MODE_PRIVATE).getInt("Refreshs", 0);
        Tips = getSharedPreferences("player", MODE_PRIVATE).getInt("Tips", 0);
        if (Coins < 10)
            mHandler.sendEmptyMessage(2);
        else {
            IsStop=false;
        	
            Coins = Coins - 10;
            SharedPreferences.Editor edit = getSharedPreferences("player", MODE_PRIVATE).edit();
            edit.putInt("Coins", Coins);
            edit.commit();
            // The counts go into gameView here and come back through its getters in onClick, which
            // saves them.
            gameView.Help = Tips;
            gameView.Refresh = Refreshs;
            ShowScore();

            GameView.initSound(GameActivity.this);
            playMusic();
            gameView.startPlay();
        }
    }

    /**
     * Creates a new looping MediaPlayer on each call and keeps it in player; state 6 in
     * OnStateChanged releases the old one before calling this again.
     */
    public void playMusic() {
        player = MediaPlayer.create(this, R.raw.bgmusic2);
        player.setLooping(true);
        player.start();
    }

    public void ShowScore() {
        txtUserScore.setText(String.valueOf(Coins));
    }

    /**
     * Starts a new round after a loss: clears IsStop, reloads all three counts, charges another 10
     * coins, hands the tool counts to gameView and calls RePlay.
     */
    public void ReStart() {
        IsStop=false;
    	
    	Coins = getSharedPreferences("player", MODE_PRIVATE).getInt("Coins", 0);
        Refreshs = getSharedPreferences("player", MODE_PRIVATE).getInt("Refreshs", 0);
        Tips = getSharedPreferences("player", MODE_PRIVATE).getInt("Tips", 0);
        Coins = Coins - 10;
        SharedPreferences.Editor edit = getSharedPreferences("player", MODE_PRIVATE).edit();
        edit.putInt("Coins", Coins);
        edit.commit();
        gameView.Help = Tips;
        gameView.Refresh = Refreshs;

        ShowScore();

        gameView.RePlay();
    }

    public void GotoLose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你输了!");
        builder.setTitle("提示");

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first back press (repeat count 0) closes the dialog and the activity;
                // returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        builder.setPositiveButton("重玩", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ReStart();
            }
        });
        builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Non-cancelable, so only the buttons or the back key close it. "Next level" clears IsStop and
     * calls startNextPlay without charging coins.
     */
    public void GotoWin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你赢了!");
        builder.setTitle("提示");

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        builder.setPositiveButton("下一关", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            	IsStop=false;
                gameView.startNextPlay();
            }
        });
        builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Both buttons finish this activity; confirm first opens MarketActivity, so the shop replaces
     * the game screen.
     */
    public void GotoMarket() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的金币不够，请前往道具商城购买!");
        builder.setTitle("提示");
        builder.setIcon(R.drawable.icon);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

                startActivity(new Intent(GameActivity.this,
                        MarketActivity.class));
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Back is consumed and replaced by a confirm dialog whose confirm button calls quit; other
     * keys get the default handling.
     */
    public boolean onKeyDown(int Keycode, KeyEvent e) {
        boolean returnValue;
        switch (Keycode) {

            case KeyEvent.KEYCODE_BACK:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要退出游戏吗?");
                builder.setTitle("提示");
                builder.setIcon(R.drawable.icon);
                builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        quit();
                    }
                });
                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

                returnValue = true;
                break;

            default:
                returnValue = super.onKeyDown(Keycode, e);
                break;
        }
        return returnValue;
    }

    public void quit() {
        finish();
    }

    /**
     * The mode values 5, 3 and 6 used in these lifecycle hooks are the same values OnStateChanged
     * handles by releasing, stopping and resuming the audio and timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameView.setMode(5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.setMode(3);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        gameView.setMode(6);
    }


    //按钮事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn://刷新
                // After refreshChange, the view's remaining count is saved as "Refreshs" so the
                // next round starts from it; tips are saved the same way under "Tips".
                if (!IsStop) {
                    gameView.refreshChange();
                    SharedPreferences.Editor edit = getSharedPreferences("player", MODE_PRIVATE).edit();
                    edit.putInt("Refreshs", gameView.getRefreshNum());
                    edit.commit();
                }
                break;
            case R.id.tip_btn://提示
                if (!IsStop) {
                    gameView.autoClear();
                    SharedPreferences.Editor edit = getSharedPreferences("player", MODE_PRIVATE).edit();
                    edit.putInt("Tips", gameView.getTipNum());
                    edit.commit();
                }
                break;
            case R.id.play_btn:
                butPlay.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Both label updates ignore the passed value and read the count back from gameView.
     */
    @Override
    public void onRefreshChanged(int refreshNum) {
        textRefreshNum.setText(String.valueOf(gameView.getRefreshNum()));
    }

    @Override
    public void onTipChanged(int tip) {
        textTipNum.setText(String.valueOf(gameView.getTipNum()));

    }

    @Override
    public void onTimer(int timer) {
        progress.setProgress(timer);
    }

    /**
     * Built during field initialisation on the main thread, so the no-argument Handler constructor
     * binds it to the main looper and the dialogs are shown there.
     */
    private gameHandler mHandler = new gameHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished GameActivity
     * alive. what 0 shows the win dialog and 1 the lose dialog, each setting IsStop first; 2 shows
     * the shop dialog.
     */
    private static class gameHandler extends Handler {
        WeakReference<GameActivity> mActivity;

        gameHandler(GameActivity activity) {
            mActivity = new WeakReference<GameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameActivity activity = mActivity.get();
            switch (msg.what) {
                case 0:

                    activity.IsStop=true;
                    activity.GotoWin();
                    break;
                case 1:
                	activity.IsStop=true;
                    activity.GotoLose();
                    break;
                case 2:
                    activity.GotoMarket();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * States 1 and 2 queue the win or lose message only while IsStop is clear. States 3 and 5 stop
     * or release both players and stop the timer; the empty catch swallows any failure, including
     * a null player when the round never started. State 6 does nothing without a player, otherwise
     * it recreates the music and restarts gameView's player and timer.
     */
    @Override
    public void OnStateChanged(int state) {
        switch (state) {
            case 1:
            	if(!IsStop)
                mHandler.sendEmptyMessage(0);
                break;
            case 2:
            	if(!IsStop)
                mHandler.sendEmptyMessage(1);
                break;
            case 3:
                try {
                    player.stop();
                    gameView.player.pause();
                } catch (Exception e) {
                }
                gameView.stopTimer();

                break;
            case 5:

                try {
                    player.release();
                    gameView.player.release();
                } catch (Exception e) {
                }
                gameView.stopTimer();

                break;
            case 6:
                if (player == null)
                    break;
                player.release();
                playMusic();
                gameView.player.start();
                gameView.startTimer();

            default:
                break;
        }

    }

}
