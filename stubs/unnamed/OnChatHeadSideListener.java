/*
 * Stand-in for the chat-head library's listener (see ChatHeadManager): the head came to rest
 * against a side of the screen.
 */
package unnamed;

public interface OnChatHeadSideListener {
    void onSideChanged(boolean right);
}
