/*
 * Caches the first ServiceInstance it gets and returns that same object on each later call.
 */
package unnamed;

public class SharedInstance {
    private static ServiceInstance instance = null;

    public static ServiceInstance getInstance() {
        if (instance == null) {
            instance =  ServiceInstance.getInstance();
        }
        return instance;
    }
}
