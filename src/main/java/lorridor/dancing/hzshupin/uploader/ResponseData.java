package lorridor.dancing.hzshupin.uploader;

/**
 * JSON reply of an upload: code 0 on success, msg, and data (the uploaded image's url for an
 * avatar).
 */
public class ResponseData {

    private int code;
    private String msg;
    private Data data;

    /**
     * Only the image field of data is mapped; any other keys the reply puts in data are dropped.
     */
    public static class Data {
        public String image;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }
}
