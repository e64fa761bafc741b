/*
 * Request bean listing the cloud files to delete, each given by its uuid inside a DeleteBean.
 */
package briribex.kmdatacenter.bean.request;

import java.util.List;

/**
 * Body of files/batch_delete: {"delete": [{"uuid": "..."}]}.
 */
public class DeleteCloudFileBody {
    private List<DeleteBean> delete;

    /**
     * Stores the list as passed; DeleteBean has no constructor, so each uuid goes in through
     * setUuid.
     */
    public DeleteCloudFileBody(List<DeleteBean> delete) {
        this.delete = delete;
    }

    public List<DeleteBean> getDelete() {
        return delete;
    }

    public void setDelete(List<DeleteBean> delete) {
        this.delete = delete;
    }

    public static class DeleteBean {
        /**
         * Cloud file id, as CloudFileBean.getId gives it.
         */
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
