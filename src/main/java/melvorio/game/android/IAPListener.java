/*
 * Connects MarketActivity to the purchase SDK and credits bought items to the "player"
 * preferences. Unity_Init and Unity_Order post messages to handler, which runs Init and Order;
 * Init configures and initialises the Purchase singleton, onInitFinish enables ordering, and Order
 * records the full pay code in the static paycode before placing the order. When onBillingFinish
 * reports a listed result code, ReCharge decodes paycode's last two digits and adds coins, tips or
 * refreshes to the saved counts.
 */
package melvorio.game.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener{

    MarketActivity mContext;
    Purchase purchase;
    boolean mOrderable = false;
    private final static String APPID="YOUR_APP_ID";
    private final static String APPKEY = "YOUR_APP_KEY";
    public static String paycode;
    /**
     * The context must be a MarketActivity or the cast throws; the listener is also stored in
     * jiekou.onjiekou, which Init and Order pass to the SDK as the callback.
     */
    public IAPListener(Context context) {
        mContext=(MarketActivity) context;	
        jiekou.onjiekou = this;
        
    }

    @Override
    public void onAfterApply() {

    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeApply() {

    }

    @Override
    public void onBeforeDownload() {

    }

    @Override
    public void onBillingFinish(String arg0, HashMap<String, Object> arg1) {
        // arg0 is parsed as a decimal result code; the five listed codes credit the item named by
        // the last paycode, and any other code credits nothing.
        int code = Integer.parseInt(arg0);
        switch(code) {
        case 102:
        case 104:
        case 1001:
        case 1002:
        case 810:
        	ReCharge(paycode);
            break;
        default:
        	break;
        }
    }

    @Override
    public void onInitFinish(String arg0) {
        mOrderable = true;

    }

    public void onQueryFinish(int arg0, HashMap arg1) {

    }

    public void onUnsubscribeFinish(int arg0) {

    }

    static final int MsgType_Instance  = 1000;
    static final int MsgType_Init  = 1001;
    static final int MsgType_Order = 1002;
    static final int MsgType_ClearCache = 1003;

    // 开始支付的函数，参数为支付点代码。
    public      void    Unity_Order(   int Code ) {
        Message m = new Message();
        m.what = MsgType_Order;
        m.arg1 = Code;
        handler.sendMessage(m);
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgType_Init:
                    Init();
                    break;
                case MsgType_Order:
                    int Code = msg.arg1;
                    Order(Code);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 初始化计费SDK
	public  void    Unity_Init() {
        Message m = new Message();
        m.what = MsgType_Init;
        handler.sendMessage(m);
    }
    void Init() {
        purchase = Purchase.getInstance();
        // Each SDK call has its own try, so a failed setAppInfo still lets init run; failures are
        // only printed.
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            purchase.init(mContext, jiekou.onjiekou);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    void Order(int Code) {
        // An order goes out only if mOrderable was true on entry; onInitFinish is what sets it.
        boolean res = mOrderable;
        mOrderable = true;
        if (res == true) {
        	
            try {
            	// For Code 3, GetCode gives "03", so paycode is APPID followed by "03", which
            	// ReCharge later maps to 2000 coins.
            	paycode=APPID+GetCode(Code);
                purchase.order(mContext, APPID+GetCode(Code), jiekou.onjiekou);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pads to two digits, so 7 becomes "07" and 10 stays "10"; ReCharge reads exactly this fixed
     * width.
     */
    private String GetCode(int Code)
    {
    	if(Code<10)
    		return "0"+String.valueOf(Code);
    	else
    		return String.valueOf(Code);
    }

    public static String PAY_CODE;

    public void ReCharge(final String Code){
    	
    	// Only the last two characters count: a paycode ending in "10" parses to 10 and credits
    	// 500 refreshes; values outside 1 to 10 change nothing.
    	int intCode=Integer.parseInt(Code.substring(Code.length()-2,Code.length()));
    	switch(intCode){
    	case 1:
    		ReChargeCoin(10);
    		break;
    	case 2:
    		ReChargeCoin(500);
    		break;
    	case 3:
    		ReChargeCoin(2000);
    		break;
    	case 4:
    		ReChargeCoin(20000);
    		break;
    	case 5:
    		ReChargeTip(30);
    		break;
    	case 6:
    		ReChargeTip(100);
    		break;
    	case 7:
    		ReChargeTip(1000);
    		break;
    	case 8:
    		ReChargeRefresh(10);
    		break;
    	case 9:
    		ReChargeRefresh(50);
    		break;
    	case 10:
    		ReChargeRefresh(500);
    		break;
    	}
    	
    	
    }

    /**
     * Each credit reads the saved value (0 if absent), adds the amount and commits synchronously.
     */
    public void ReChargeCoin(int Coin) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
        edit.putInt("Coins", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Coins", 0) + Coin);
        edit.commit();
    }
    public void ReChargeRefresh(int Refresh) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
        edit.putInt("Refreshs", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Refreshs", 0) + Refresh);
        edit.commit();
    }
    public void ReChargeTip(int Tip) {
        SharedPreferences.Editor edit = mContext.getSharedPreferences("player", Context.MODE_PRIVATE).edit();
        edit.putInt("Tips", mContext.getSharedPreferences("player", Context.MODE_PRIVATE).getInt("Tips", 0) + Tip);
        edit.commit();
    }
}
