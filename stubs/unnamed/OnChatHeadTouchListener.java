/*
 * Stand-in for the chat-head library's listener (see ChatHeadManager): a touch on the head began.
 */
package unnamed;

public interface OnChatHeadTouchListener {
    void onTouchStarted();
}
