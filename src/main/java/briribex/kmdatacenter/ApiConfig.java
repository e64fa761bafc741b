/*
 * Builder collects a key and, on apply(), writes it through a lazily created singleton ApiConfig
 * into the static field DeviceInfoHelper.registerId, where later code can read it. Call setKey
 * before apply; otherwise null is stored.
 */
package briribex.kmdatacenter;

import briribex.kmdatacenter.api.request.DeviceInfoHelper;

/**
 * Apiの設定項目
 */

public class ApiConfig {

    private static volatile ApiConfig instance;

    private ApiConfig() {

    }

    /**
     * ApiConfigのインスタンスを取得します。
     *
     * @return ApiConfigのインスタンス
     */
    private static ApiConfig getInstance() {
        // Double-checked locking: the volatile field and the second null check inside the lock
        // keep concurrent first calls to one instance.
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }
        return instance;
    }


    /**
     * キーを設定します。
     *
     * @param key キー
     */
    private void setKey(String key) {
        DeviceInfoHelper.registerId = key;
    }

    /**
     * 初期化を行います。
     */
    public static class Builder {

        String key;
        ApiConfig config;


        /**
         * キーをセットします。
         *
         * @param key キー
         * @return builder
         */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }


        /**
         * キーを設定します。
         */
        public void apply() {
            config = getInstance();
            config.setKey(key);
        }
    }
}
