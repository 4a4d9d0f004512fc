/*
 * Gets the reshuffle and hint counts whenever GameView reports them.
 */
package melvorio.game.view;

public interface OnToolsChangeListener {
    void onRefreshChanged(int refreshNum);

    void onTipChanged(int tip);
}
