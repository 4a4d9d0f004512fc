// Stand-in for the operator billing SDK's listener, which no registry serves: the callbacks that IAPListener overrides.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(String code, HashMap<String, Object> info);

    void onInitFinish(String code);
}
