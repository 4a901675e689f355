/*
 * Callback that receives an id together with an int lastSeen value.
 */
package unnamed;

public interface ValueListener {

    void onValue(String id, int lastSeen);
}
