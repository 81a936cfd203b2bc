/*
 * Receives the outcome of one pick: a file path on success or a failure message.
 */
package com.common.route.photopick;

/**
 * 选图结果：成功时给出图片文件路径
 */
public interface PhotoPickCallBack {
    void onPickSuccess(String path);

    void onPickFail(String msg);
}
