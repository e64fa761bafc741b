/*
 * Maps the answer to a mission submission as a MissionBean with its id and a list of
 * MissionFilesBean. Each file entry carries its own single_mid, names, source and target types,
 * link, status, size, creation time and ocr_code. Everything is filled by field name, so the
 * snake-case names must stay equal to the JSON keys.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

/**
 * The mission created by POST missions, one mission file per submitted file. size is in bytes,
 * created_at a Unix time in seconds.
 */
public class ConvertSubmitSuccessResponse {
    private MissionBean mission;

    public MissionBean getMission() {
        return mission;
    }

    public void setMission(MissionBean mission) {
        this.mission = mission;
    }

    /**
     * Static nested so Gson can create it on its own. Null when the mission key is missing, so
     * check it before reading id or files.
     */
    public static class MissionBean {
        private String id;
        /**
         * Null when the key is absent, otherwise in the order of the JSON array. Null-check it
         * before iterating.
         */
        private List<MissionFilesBean> mission_files;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<MissionFilesBean> getMission_files() {
            return mission_files;
        }

        public void setMission_files(List<MissionFilesBean> mission_files) {
            this.mission_files = mission_files;
        }

        public static class MissionFilesBean {
            /**
             * The key of one file within the mission, separate from the mission id held in
             * MissionBean.id.
             */
            private String single_mid;
            private String filename;
            private String original_filename;
            private String source_type;
            private String target_type;
            private String file_link;
            /**
             * A raw string with no enum behind it, so compare it with the exact text the server
             * sends.
             */
            private String status;
            /**
             * A double, so whole and fractional numbers both parse; JSON 2048 arrives as 2048.0.
             * For display, convert from bytes: 2048.0 / 1024 gives 2.0 KB.
             */
            private double size;
            /**
             * Seconds, so multiply by 1000 for Date, e.g. 60 becomes 60000. A long keeps that
             * product from overflowing, where an int 1000000000 * 1000 would overflow.
             */
            private long created_at;
            private String ocr_code;

            public String getSingle_mid() {
                return single_mid;
            }

            public void setSingle_mid(String single_mid) {
                this.single_mid = single_mid;
            }

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getOriginal_filename() {
                return original_filename;
            }

            public void setOriginal_filename(String original_filename) {
                this.original_filename = original_filename;
            }

            public String getSource_type() {
                return source_type;
            }

            public void setSource_type(String source_type) {
                this.source_type = source_type;
            }

            public String getTarget_type() {
                return target_type;
            }

            public void setTarget_type(String target_type) {
                this.target_type = target_type;
            }

            public String getFile_link() {
                return file_link;
            }

            public void setFile_link(String file_link) {
                this.file_link = file_link;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public double getSize() {
                return size;
            }

            public void setSize(double size) {
                this.size = size;
            }

            public long getCreated_at() {
                return created_at;
            }

            public void setCreated_at(long created_at) {
                this.created_at = created_at;
            }

            public String getOcr_code() {
                return ocr_code;
            }

            public void setOcr_code(String ocr_code) {
                this.ocr_code = ocr_code;
            }
        }
    }
}
