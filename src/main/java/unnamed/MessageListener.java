package unnamed;

/**
 * Single-method callback receiving each incoming ChatEvent; a lambda can implement it.
 */
public interface MessageListener {
    void onMessage(ChatEvent msg);
}
