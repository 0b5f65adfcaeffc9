/*
 * Fixed limits for uploaded images: quality, maximum width and height, and maximum size, kept as
 * compile-time constants.
 */
package edu.jalnevan.student.conf;

public class AppConfig {

    // 上传图片的最大质量
    public static final int UPLOAD_IMAGE_QUALITY = 85;
    // 上传图片的最大宽度
    public static final int UPLOAD_IMAGE_MAX_WIDTH = 1920;
    // 上传图片的最大高度
    public static final int UPLOAD_IMAGE_MAX_HEIGHT = 1080;
    // 上传图片的最大大小
    public static final int UPLOAD_IMAGE_MAX_SIZE = 300;

}
