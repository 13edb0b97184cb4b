/*
 * Callback with one method that receives whether face verification succeeded.
 */
package unnamed;

/**
 * 人脸认证结果回调：认证图片上传并提交成功时为 true。
 */
public interface FaceVerifyCallback {
    void onResult(boolean success);
}
