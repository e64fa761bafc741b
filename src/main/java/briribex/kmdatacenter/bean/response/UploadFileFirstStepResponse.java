/*
 * Maps the first step of a cloud upload: the file id, plus an AuthorizeBean carrying the access
 * id, policy, signature, dir, callback and host for the storage POST. Example: dir "up" and id "7"
 * give the key "up/7".
 */
package briribex.kmdatacenter.bean.response;

/**
 * First step of a cloud upload: the file id and the authorization of the storage POST. The bytes
 * go to authorize.host with key dir/id.
 */
public class UploadFileFirstStepResponse {
    private String id;
    /**
     * Null when the authorize key is missing, and the upload cannot proceed without it.
     */
    private AuthorizeBean authorize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AuthorizeBean getAuthorize() {
        return authorize;
    }

    public void setAuthorize(AuthorizeBean authorize) {
        this.authorize = authorize;
    }

    public static class AuthorizeBean {
        private String accessid;
        private String policy;
        /**
         * policy and signature are kept as received strings and sent as they are.
         */
        private String signature;
        private String dir;
        private String callback;
        /**
         * The upload target, distinct from the API server that returned this answer.
         */
        private String host;

        public String getAccessid() {
            return accessid;
        }

        public void setAccessid(String accessid) {
            this.accessid = accessid;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public String getCallback() {
            return callback;
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
}
