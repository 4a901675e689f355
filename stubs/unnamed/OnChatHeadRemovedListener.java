/*
 * Stand-in for the chat-head library's listener (see ChatHeadManager): the head was dropped on the
 * trash and removed.
 */
package unnamed;

public interface OnChatHeadRemovedListener {
    void onChatHeadRemoved();
}
