/*
 * Maps the list of mission files returned after a retry. Each entry is cut down to its single_mid,
 * original_filename and status.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

/**
 * The mission files queued again by mission_files/retry, each under a new single_mid.
 */
public class RetryConvertTaskResponse {
    /**
     * Null when the key is missing. Otherwise it keeps the order of the JSON array.
     */
    private List<MissionFilesBean> mission_files;

    public List<MissionFilesBean> getMission_files() {
        return mission_files;
    }

    public void setMission_files(List<MissionFilesBean> mission_files) {
        this.mission_files = mission_files;
    }

    /**
     * Separate from ConvertSubmitSuccessResponse.MissionBean.MissionFilesBean despite the same
     * name, so entries of the two lists are not interchangeable.
     */
    public static class MissionFilesBean {
        private String single_mid;
        private String original_filename;
        private String status;

        public String getSingle_mid() {
            return single_mid;
        }

        public void setSingle_mid(String single_mid) {
            this.single_mid = single_mid;
        }

        public String getOriginal_filename() {
            return original_filename;
        }

        public void setOriginal_filename(String original_filename) {
            this.original_filename = original_filename;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
