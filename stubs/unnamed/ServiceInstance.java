/*
 * Stand-in for the realtime database server and its client library, which cannot be had here.
 * One in-memory tree, shared by every client in this process: values are written under slash
 * paths, listeners hear of changes on the main looper, uploaded files are copied into its own
 * folder and answered with a file URL, and setOnline(false) takes it off line, so that writes fail
 * and every client sees its connection drop.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ServiceInstance {

    public interface DataListener {
        void onData(StrangerInfo data);
    }

    public interface ChildListener {
        void onChildAdded(StrangerInfo child);
    }

    public interface CompletionListener {
        void onComplete(boolean done);
    }

    public interface ConnectionListener {
        void onConnection(boolean connected);
    }

    public interface UploadListener {
        /**
         * url is null when the file could not be uploaded.
         */
        void onUploaded(String url);
    }

    private static ServiceInstance instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never changed in place: every write builds new maps along its path, so a value handed to a
     * listener stays as it was.
     */
    private Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private boolean online = true;
    private int keyCount;

    public static synchronized ServiceInstance getInstance() {
        if (instance == null) instance = new ServiceInstance();
        return instance;
    }

    public Reference getReference(String path) {
        return new Reference(path);
    }

    public synchronized boolean isOnline() {
        return online;
    }

    public synchronized void setOnline(boolean online) {
        this.online = online;
        for (ConnectionListener listener : connectionListeners) {
            postConnection(listener, online);
        }
    }

    public synchronized void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
        postConnection(listener, online);
    }

    public synchronized void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Removes every data and child registration of the listener.
     */
    public synchronized void removeListener(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) registrations.remove(i);
        }
    }

    /**
     * Copies the file into the database's folder and answers with its URL.
     */
    public void upload(String localPath, final UploadListener listener) {
        String url = null;
        if (isOnline()) {
            File folder = new File(System.getProperty("java.io.tmpdir"), "service-instance");
            File source = new File(localPath);
            File target = new File(folder, nextKey() + "-" + source.getName());
            try {
                folder.mkdirs();
                copy(source, target);
                url = "file://" + target.getAbsolutePath();
            } catch (IOException e) {
                // url stays null: the upload failed.
            }
        }
        final String result = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploaded(result);
            }
        });
    }

    public class Reference {
        private final String path;

        Reference(String path) {
            this.path = path;
        }

        public Reference child(String key) {
            return new Reference(path + "/" + key);
        }

        /**
         * A child under a new key; keys sort in the order they were made.
         */
        public Reference push() {
            return child(nextKey());
        }

        public String getKey() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public void setValue(Object value, CompletionListener listener) {
            write(Collections.singletonMap(path, value), listener);
        }

        /**
         * Writes every value under its path relative to this one, all at once.
         */
        public void updateChildren(Map<String, Object> values, CompletionListener listener) {
            Map<String, Object> paths = new TreeMap<>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                paths.put(path + "/" + entry.getKey(), entry.getValue());
            }
            write(paths, listener);
        }

        public void removeValue() {
            setValue(null, null);
        }

        /**
         * Hears the value now and after every change.
         */
        public void addDataListener(DataListener listener) {
            register(new Registration(path, listener));
        }

        /**
         * Hears each child there now and each child added later.
         */
        public void addChildListener(ChildListener listener) {
            register(new Registration(path, listener));
        }

        public void readOnce(final DataListener listener) {
            final StrangerInfo data = new StrangerInfo(getKey(), get(snapshotRoot(), path));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onData(data);
                }
            });
        }
    }

    private static class Registration {
        final String path;
        final Object listener;

        Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private synchronized String nextKey() {
        return String.format(Locale.US, "k%09d", ++keyCount);
    }

    private synchronized Map<String, Object> snapshotRoot() {
        return root;
    }

    private synchronized void register(Registration registration) {
        registrations.add(registration);
        announce(registration, null, root);
    }

    private synchronized void write(Map<String, Object> values, final CompletionListener listener) {
        final boolean done = online;
        if (done) {
            Map<String, Object> old = root;
            Map<String, Object> next = root;
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                next = put(next, entry.getKey().split("/"), 0, store(entry.getValue()));
                if (next == null) next = new TreeMap<>();
            }
            root = next;
            for (Registration registration : new ArrayList<>(registrations)) {
                announce(registration, old, next);
            }
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(done);
                }
            });
        }
    }

    /**
     * Posts the events that the change from old to next makes for one registration; old is null
     * when it has just registered.
     */
    @SuppressWarnings("unchecked")
    private void announce(final Registration registration, Map<String, Object> old, Map<String, Object> next) {
        final Object before = old == null ? null : get(old, registration.path);
        final Object after = get(next, registration.path);
        final String key = registration.path.substring(registration.path.lastIndexOf('/') + 1);
        if (registration.listener instanceof DataListener) {
            if (old == null || !equal(before, after)) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        ((DataListener) registration.listener).onData(new StrangerInfo(key, after));
                    }
                });
            }
        } else if (after instanceof Map) {
            Set<String> known = before instanceof Map
                    ? new HashSet<>(((Map<String, Object>) before).keySet()) : new HashSet<String>();
            for (final Map.Entry<String, Object> child : ((Map<String, Object>) after).entrySet()) {
                if (known.contains(child.getKey())) continue;
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        ((ChildListener) registration.listener)
                                .onChildAdded(new StrangerInfo(child.getKey(), child.getValue()));
                    }
                });
            }
        }
    }

    /**
     * An event is dropped when its listener has been removed before the looper reaches it.
     */
    private void post(final Registration registration, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (ServiceInstance.this) {
                    registered = registrations.contains(registration);
                }
                if (registered) event.run();
            }
        });
    }

    private void postConnection(final ConnectionListener listener, final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnection(connected);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object get(Map<String, Object> node, String path) {
        Object value = node;
        for (String key : path.split("/")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(key);
        }
        return value;
    }

    /**
     * A copy of node with value at keys[i..]; null when nothing is left in it.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> put(Map<String, Object> node, String[] keys, int i, Object value) {
        Map<String, Object> copy = node == null ? new TreeMap<String, Object>() : new TreeMap<>(node);
        Object old = copy.get(keys[i]);
        Object child = i + 1 == keys.length ? value
                : put(old instanceof Map ? (Map<String, Object>) old : null, keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * The value as the tree holds it: whole numbers as Long, others as Double, TIMESTAMP as the
     * time now, maps and objects (their getters but those marked Exported) as sorted maps.
     */
    private static Object store(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (ServerTime.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || Modifier.isStatic(method.getModifiers())
                        || method.getDeclaringClass() == Object.class
                        || method.isAnnotationPresent(Exported.class)) continue;
                try {
                    putStored(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                            method.invoke(value));
                } catch (Exception e) {
                    throw new IllegalArgumentException("cannot write " + name, e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = store(value);
        if (stored != null) map.put(key, stored);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
