/*
 * Holds a list of conversion or OCR tasks, each a RemoteConvertTaskBean with task-level totals and
 * its own list of per-file RemoteConvertOrOcrFileBean entries. Every member is a plain getter or
 * setter except the file size pair, which stores the size divided by 1024 and scales it back on
 * read. Nothing here checks values or ties the task totals to the file entries.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

public class ConvertOrOcrTaskListResponse {
    /**
     * Null until setMissions is called, since the no-argument constructor leaves it unset.
     */
    private List<RemoteConvertTaskBean> missions;

    public ConvertOrOcrTaskListResponse() {
    }

    public List<RemoteConvertTaskBean> getMissions() {
        return missions;
    }

    public void setMissions(List<RemoteConvertTaskBean> missions) {
        this.missions = missions;
    }

    /**
     * One task with an id, a target type, summed size and price, a creation time and the files it
     * covers; total_size is kept as given, with none of the 1024 scaling used for the per-file
     * size.
     */
    public static class RemoteConvertTaskBean {

        private String id;
        private String target_type;
        private float total_size;
        private int total_price;
        private long created_at;
        private List<RemoteConvertOrOcrFileBean> files;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTarget_type() {
            return target_type;
        }

        public void setTarget_type(String target_type) {
            this.target_type = target_type;
        }

        public float getTotal_size() {
            return total_size;
        }

        public void setTotal_size(float total_size) {
            this.total_size = total_size;
        }

        public int getTotal_price() {
            return total_price;
        }

        public void setTotal_price(int total_price) {
            this.total_price = total_price;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public List<RemoteConvertOrOcrFileBean> getFiles() {
            return files;
        }

        public void setFiles(List<RemoteConvertOrOcrFileBean> files) {
            this.files = files;
        }

        /**
         * One file within a task, with its status, failure texts, prices, source and target types
         * and timing; its target_type is a separate field from the task-level target_type.
         */
        public static class RemoteConvertOrOcrFileBean {
            private String filename;
            private float size;
            private String path;
            private int price;
            private String status;
            private String fail_advise;
            private String fail_reason;
            private long created_at;
            private String original_filename;
            /**
             * A long that defaults to 0 when unset; this class fixes no unit for it.
             */
            private long time_taken_for_convert;
            private String single_mid;
            private String ocr_code;

            private String source_type;
            private String target_type;

            /**
             * Kept beside price with no rule between the two in this class.
             */
            private int new_price;
            /**
             * A Boolean object, so it is null when never set, unlike the primitive price fields,
             * which default to 0; callers that unbox it must handle null.
             */
            private Boolean retry_enabled;

            public int getNew_price() {
                return new_price;
            }

            public void setNew_price(int new_price) {
                this.new_price = new_price;
            }

            public String getSingle_mid() {
                return single_mid;
            }

            public void setSingle_mid(String single_mid) {
                this.single_mid = single_mid;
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

            public String getFilename() {
                return filename;
            }

            public Boolean getRetry_enabled() {
                return retry_enabled;
            }

            public void setRetry_enabled(Boolean retry_enabled) {
                this.retry_enabled = retry_enabled;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            /**
             * Undoes the division in setSize: setSize(2048) stores 2.0 and this returns 2048.0. If
             * the field is filled without going through setSize, the stored value comes back
             * multiplied by 1024.
             */
            public float getSize() {
                return size * 1024;
            }

            public void setSize(float size) {
                // Divides as a double and narrows to float, so very large or very precise sizes
                // may not round-trip exactly.
                this.size = (float) (size / 1024.0);
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getFail_advise() {
                return fail_advise;
            }

            public void setFail_advise(String fail_advise) {
                this.fail_advise = fail_advise;
            }

            public String getFail_reason() {
                return fail_reason;
            }

            public void setFail_reason(String fail_reason) {
                this.fail_reason = fail_reason;
            }

            public long getCreated_at() {
                return created_at;
            }

            public void setCreated_at(long created_at) {
                this.created_at = created_at;
            }

            public String getOriginal_filename() {
                return original_filename;
            }

            public void setOriginal_filename(String original_filename) {
                this.original_filename = original_filename;
            }

            public long getTime_taken_for_convert() {
                return time_taken_for_convert;
            }

            public void setTime_taken_for_convert(long time_taken_for_convert) {
                this.time_taken_for_convert = time_taken_for_convert;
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
