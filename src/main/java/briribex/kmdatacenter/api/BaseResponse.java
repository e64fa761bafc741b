package briribex.kmdatacenter.api;

import java.util.List;

/**
 * The envelope every server answers in: {"code": "...", "msg": "...", "data": {...}}, or on failure
 * {"errors": [{"key": "...", "detail": "...", "status": 401}]}. The account server puts the HTTP
 * status in code ("200", "201"); the cloud and converter servers put "0" for success, optionally
 * followed by ",sub-code" (e.g. "500,11").
 */
public class BaseResponse<T> {

    private String code;
    private String msg;
    private T data;
    private List<ErrorBean> errors;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<ErrorBean> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorBean> errors) {
        this.errors = errors;
    }

    /**
     * One entry of "errors", read the same way ApiErrorMessages reads it.
     */
    public static class ErrorBean {
        private String key;
        private String detail;
        private int status;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
