/*
 * Shows the start menu, whose three animated buttons open the game, open the shop, or ask to quit.
 * On first launch, detected by the "player" preferences having no "Coins" key, it seeds 2005
 * coins, 3 refreshes and 3 tips, the balances that GameActivity charges and MarketActivity's
 * purchases top up. The back key and the exit button share one confirmation dialog.
 */
package melvorio.game.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import melvorio.game.R;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Points to the most recently created menu; nothing shown here clears it.
     */
    public static MainActivity instance;
    private ImageButton btnStart;
    private ImageButton btnExit;
    private ImageButton btnShop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.main);
        btnStart = findViewById(R.id.but_start);
        btnExit = findViewById(R.id.but_exit);
        btnShop = findViewById(R.id.but_shop);
        btnStart.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnShop.setOnClickListener(this);

        // One Animation object is started on all three buttons so they scale together.
        Animation Scale=AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        btnStart.startAnimation(Scale);
        btnExit.startAnimation(Scale);
        btnShop.startAnimation(Scale);

        // Checking for the key, rather than for a zero balance, keeps a player who has spent every
        // coin from being reseeded.
        boolean isFirst=!getSharedPreferences("player", MODE_PRIVATE).contains("Coins");
        if(isFirst){
            SharedPreferences.Editor edit=getSharedPreferences("player", MODE_PRIVATE).edit();
            edit.putInt("Coins", 2005);
            edit.putInt("Refreshs", 3);
            edit.putInt("Tips", 3);
            edit.commit();
        }
    }

    @Override
    public void onClick(View v) {

        // The scale-out starts on the pressed button while the next activity launches at once;
        // exit only opens the dialog, so the menu stays until confirmed.
        Animation ScaleOut=AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
        switch (v.getId()) {
            case R.id.but_start:
                btnStart.startAnimation(ScaleOut);
                startActivity(new Intent(MainActivity.this,GameActivity.class));
                break;

            case R.id.but_shop:
                btnShop.startAnimation(ScaleOut);
                startActivity(new Intent(MainActivity.this,MarketActivity.class));
                break;
            case R.id.but_exit:
                btnExit.startAnimation(ScaleOut);
                exitGame();

                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed and opens the exit dialog instead of closing the activity; other keys fall
     * through to the default handling.
     */
    public boolean onKeyDown(int Keycode, KeyEvent e) {
        boolean returnValue;
        switch (Keycode) {

            case KeyEvent.KEYCODE_BACK:

                exitGame();
                returnValue = true;
                break;

            default:
                returnValue = super.onKeyDown(Keycode, e);
                break;
        }
        return returnValue;
    }


    /**
     * Non-cancelable, so only its buttons close it; confirm finishes this activity, and cancel
     * only dismisses the dialog.
     */
    private void exitGame(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定要退出游戏吗?");
        builder.setTitle("提示");
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
