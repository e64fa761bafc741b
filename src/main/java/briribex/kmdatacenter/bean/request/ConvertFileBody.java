/*
 * Request bean for a conversion job: a list of ConvertFileBean entries plus a version_code. The
 * outer constructor takes only the list, so version_code stays 0 unless setVersion_code is called.
 * Each entry is built with one of two constructors, the longer of which also sets the OCR
 * languages.
 */
package briribex.kmdatacenter.bean.request;

import java.util.List;

/**
 * Body of POST missions: the files to convert, each with its source (input) and target (output)
 * type.
 */
public class ConvertFileBody {
    private List<ConvertFileBean> files;
    /**
     * long here, while ShareCloudFileBody keeps its version_code as an int.
     */
    private long version_code;

    /**
     * Stores the given list as is, so later changes to that list show up in the body.
     */
    public ConvertFileBody(List<ConvertFileBean> files) {
        this.files = files;
    }

    public List<ConvertFileBean> getFiles() {
        return files;
    }

    public void setFiles(List<ConvertFileBean> files) {
        this.files = files;
    }

    public long getVersion_code() {
        return version_code;
    }

    public void setVersion_code(long version_code) {
        this.version_code = version_code;
    }

    /**
     * One file to convert. uuid is the cloud file id, file_link its download link, size in bytes;
     * ocr_lang (comma-separated codes) only for OCR.
     */
    public static class ConvertFileBean {
        private String file_link;
        /**
         * Bytes as a double; CloudFileBean.getSize yields bytes from its stored KiB, e.g. 2.5 KiB
         * becomes 2560.0.
         */
        private double size;
        private String input;
        private String output;
        private String uuid;
        private String original_filename;
        /**
         * Tag of the sending client, passed in by the caller.
         */
        private String client;
        /**
         * Stays null for the seven-argument constructor, so a non-OCR body carries no languages.
         */
        private String ocr_lang;

        public ConvertFileBean(String file_link, double size, String input, String output, String uuid,
                               String original_filename, String client) {
            this.file_link = file_link;
            this.size = size;
            this.input = input;
            this.output = output;
            this.uuid = uuid;
            this.original_filename = original_filename;
            this.client = client;
        }

        /**
         * Eight arguments against seven: ocr_lang comes first, then the same order as the other
         * constructor, which runs before ocr_lang is set.
         */
        public ConvertFileBean(String ocr_lang, String file_link, double size, String input, String output, String uuid,
                               String original_filename, String client) {
            this(file_link, size, input, output, uuid, original_filename, client);
            this.ocr_lang = ocr_lang;
        }

        public String getFile_link() {
            return file_link;
        }

        public void setFile_link(String file_link) {
            this.file_link = file_link;
        }

        public double getSize() {
            return size;
        }

        public void setSize(double size) {
            this.size = size;
        }

        public String getInput() {
            return input;
        }

        public void setInput(String input) {
            this.input = input;
        }

        public String getOutput() {
            return output;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getOriginal_filename() {
            return original_filename;
        }

        public void setOriginal_filename(String original_filename) {
            this.original_filename = original_filename;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public String getOcr_lang() {
            return ocr_lang;
        }

        public void setOcr_lang(String ocr_lang) {
            this.ocr_lang = ocr_lang;
        }
    }
}
