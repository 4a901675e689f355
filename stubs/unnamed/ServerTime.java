/*
 * Stand-in for the realtime database's server values (see ServiceInstance): a value written as
 * TIMESTAMP is stored as the time of the write, in epoch milliseconds.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public class ServerTime {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
