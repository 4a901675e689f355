/*
 * Stand-in for the chat-head library's listener (see ChatHeadManager): the head was moved; x is
 * measured from the screen's centre.
 */
package unnamed;

public interface OnChatHeadMoveListener {
    void onMoved(int x, int y);
}
