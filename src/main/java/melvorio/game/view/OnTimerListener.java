/*
 * Gets the seconds left whenever GameView's countdown starts or ticks.
 */
package melvorio.game.view;

public interface OnTimerListener {
    void onTimer(int timer);
}
