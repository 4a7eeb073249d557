package com.example.wk.bean;

/**
 * 个人相册中的一张照片（MyLogic.setPhotos）
 */
public class Photo {
}
