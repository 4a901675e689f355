package unnamed;

/**
 * Single-method callback receiving each incoming ChatReport; a lambda can implement it.
 */
public interface MessageListener {
    void onMessage(ChatReport msg);
}
