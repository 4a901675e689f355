/*
 * Stand-in for the realtime database's read value (see ServiceInstance): what stands at one key
 * at the moment of an event. Numbers read back as Long or Double, objects as Maps.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StrangerInfo {

    private final String key;
    private final Object value;

    StrangerInfo(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null when nothing stands at the key.
     */
    public Object getValue() {
        return value;
    }

    /**
     * The stored map read into a new object of the type, through its setters.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) return null;
        try {
            T object = type.newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                String setter = "set" + Character.toUpperCase(entry.getKey().charAt(0))
                        + entry.getKey().substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(object, convert(entry.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + key + " as " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public Iterable<StrangerInfo> getChildren() {
        List<StrangerInfo> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new StrangerInfo(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        return value;
    }
}
