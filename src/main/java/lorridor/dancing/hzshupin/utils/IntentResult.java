/*
 * Request codes for activity results: fifteen distinct values covering 0x1001 to 0x100F, so a
 * result handler can tell the requests apart by code alone. They are not declared in numeric
 * order. The gallery and camera front/back codes take 0x1008 to 0x100B, between the update-user
 * code and the login code.
 */
package lorridor.dancing.hzshupin.utils;

public final class IntentResult {
    /** 起始位置地理信息 */
    public final static int RS_GPSINFO = 0x1001;
    /** 出发地 搜索结果 */
    public final static int RS_DEPART_PLACE = 0x1002;
    /** 目的地 搜索结果 */
    public final static int RS_DEST_PLACE = 0x1003;
    /** 剪片 */
    public final static int RS_CROP = 0x1004;
    /** 从Gallery选择 */
    public final static int RS_GALLERY = 0x1005;
    /** 照相 */
    public final static int RS_CAMERA = 0x1006;
    /** 更新登录用户资料 */
    public final static int RS_UPDATEUSER = 0x1007;
    /** 登录返回 */
    public final static int RS_LOGIN = 0x100C;
    /** 订单里点击线路返回的路线信息 */
    public final static int RS_ROUTE = 0x100D;

    /** 访问登记的Gallery的目的地cookie */
    public final static int RS_GALLERY_FRONT = 0x1008;
    /** 访问登记的Gallery的出发地cookie */
    public final static int RS_GALLERY_BACK = 0x100A;
    /** 访问登记的相机的目的地cookie */
    public final static int RS_CAMERA_FRONT = 0x1009;

    /** 访问登记的相机的出发地cookie */
    public final static int RS_CAMERA_BACK = 0x100B;

    /** 订单消息Dialog返回 */
    public final static int RS_MESSAGE = 0x100E;

    /** 拒绝他人的订单 */
    public final static int RS_REFUSE_ORDER = 0x100F;
}
