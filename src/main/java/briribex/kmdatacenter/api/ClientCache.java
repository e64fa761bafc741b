/*
 * Keeps a process-wide map from a string key to RetrofitClient, created lazily through the holder
 * idiom the first time getInstance runs. RetrofitClient.getApiWithProtocol looks clients up here
 * and stores new ones.
 */
package briribex.kmdatacenter.api;

import java.util.HashMap;
import java.util.Map;

public class ClientCache {

    private final Map<String, RetrofitClient> clients;

    private static class SingletonHolder {
        private static ClientCache INSTANCE = new ClientCache();
    }

    private ClientCache() {
        clients = new HashMap<>();
    }

    public static ClientCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Both methods are synchronized on this instance. An existing entry is never replaced, so the
     * first client stored for a key stays.
     */
    public synchronized void putClient(String url, RetrofitClient client) {
        if (!clients.containsKey(url)) {
            clients.put(url, client);
        }
    }

    public synchronized RetrofitClient getClient(String url) {
        if (clients.containsKey(url)) {
            return clients.get(url);
        }
        return null;
    }

}
