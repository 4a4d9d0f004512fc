package melvorio.game.android;

import mm.purchasesdk.OnPurchaseListener;

// The listener that IAPListener hands to the billing SDK: the IAPListener itself, set when it is made.
public class jiekou {
    /**
     * Null until an IAPListener has been made.
     */
    public static OnPurchaseListener onjiekou;
}
