/*
 * Gson target for one banner entry: a list of images, each known only by its imgpath string.
 */
package com.renvimex.io.module;

import java.util.List;

public class BannerModel {
    /**
     * Stays null when the JSON lacks imgList; an empty array gives an empty list.
     */
    private List<ImgListBean> imgList;

    public List<ImgListBean> getImgList() {
        return imgList;
    }

    public static class ImgListBean {
        private String imgpath;

        public String getImgpath() {
            return imgpath;
        }
    }
}
