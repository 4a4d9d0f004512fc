/*
 * Gets GameView's state codes: 1 for a cleared board, 2 for timeout.
 */
package melvorio.game.view;

public interface OnStateListener {
    void OnStateChanged(int state);
}
