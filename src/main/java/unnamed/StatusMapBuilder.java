/*
 * Builds one update map that pairs two users: each gets status 2 and the other's id as partnerId,
 * under keys of the form id/field.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class StatusMapBuilder {

    public static Map<String,Object> buildStatusMap(String selfId, Stranger partner) {
        Map<String,Object> map = new HashMap<>();
        // For selfId "a" and partner id "b", the map holds "a/status"=2, "a/partnerId"="b",
        // "b/partnerId"="a" and "b/status"=2.
        map.put(selfId + "/status", 2);
        map.put(selfId + "/partnerId", partner.getId());
        map.put(partner.getId() + "/partnerId",selfId);
        map.put(partner.getId() + "/status",2);
        return map;
    }
}
