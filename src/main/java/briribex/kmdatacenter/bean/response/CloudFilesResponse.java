/*
 * Holds one listing of a cloud folder: the folder value, paging counters in the nested
 * CloudPageBean, and separate lists of sub-folders and files, all set and read through plain
 * accessors. The one derived value, getTotalFiles, adds the sizes of the two lists.
 */
package briribex.kmdatacenter.bean.response;

import java.util.List;

import briribex.kmdatacenter.bean.common.CloudFileBean;
import briribex.kmdatacenter.bean.common.CloudFolderBean;

public class CloudFilesResponse {

    private String folder;
    private CloudPageBean page;
    /**
     * Either list stays null until its setter is called; getTotalFiles treats null as empty, but
     * the plain getters return null as is.
     */
    private List<CloudFolderBean> sub_folders;
    private List<CloudFileBean> files;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public CloudPageBean getPage() {
        return page;
    }

    public void setPage(CloudPageBean page) {
        this.page = page;
    }

    public List<CloudFolderBean> getSub_folders() {
        return sub_folders;
    }

    public void setSub_folders(List<CloudFolderBean> sub_folders) {
        this.sub_folders = sub_folders;
    }

    public List<CloudFileBean> getFiles() {
        return files;
    }

    public void setFiles(List<CloudFileBean> files) {
        this.files = files;
    }

    /**
     * Counts folders and files together, so 3 sub-folders and a null files list give 3, and two
     * null lists give 0.
     */
    public int getTotalFiles() {
        int subFolderCount = sub_folders == null ? 0 : sub_folders.size();
        int filesCount = files != null ? files.size() : 0;
        return subFolderCount + filesCount;
    }

    /**
     * Four int counters with no checks linking them; any that is never set stays 0.
     */
    public static class CloudPageBean {
        private int current_page;
        private int page_size;
        private int total_pages;
        private int total;

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public int getPage_size() {
            return page_size;
        }

        public void setPage_size(int page_size) {
            this.page_size = page_size;
        }

        public int getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(int total_pages) {
            this.total_pages = total_pages;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}
