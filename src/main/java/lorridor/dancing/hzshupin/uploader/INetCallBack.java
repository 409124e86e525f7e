/*
 * Receives the request's ResponseData, possibly null, once the request ends.
 */
package lorridor.dancing.hzshupin.uploader;

public interface INetCallBack {

    public void onFinish(ResponseData response);
}
