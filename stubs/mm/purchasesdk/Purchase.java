// Stand-in for the operator billing SDK, which no registry serves: init reports ready, and every order
// is answered UNPAID (a code that the app does not credit) unless a test has called answerWith.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
    public static final String INIT_OK = "100";
    public static final String UNPAID = "402";

    private static Purchase instance;
    private String answer = UNPAID;

    public static Purchase getInstance() {
        if (instance == null)
            instance = new Purchase();
        return instance;
    }

    /** For tests only: the code that the following orders are answered with. */
    public void answerWith(String code) {
        answer = code;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String payCode, OnPurchaseListener listener) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("Paycode", payCode);
        listener.onBillingFinish(answer, info);
    }
}
