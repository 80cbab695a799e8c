/*
 * Holds a list of splash images and an int index; the no-argument constructor leaves the index at
 * 0 and the list at null until the setters run.
 */
package com.selritia.ydt.ui.splashscreen;

import java.util.List;

/**
 * 本地保存的启动图配置：图片列表和下一次显示的序号
 */
public class SplashScreenConfigModel {

    private int index;
    private List<SplashScreenImageModel> list;

    public SplashScreenConfigModel() {
    }

    /**
     * The list is stored by reference, not copied, so later changes to it show here.
     */
    public SplashScreenConfigModel(int index, List<SplashScreenImageModel> list) {
        this.index = index;
        this.list = list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SplashScreenImageModel> getList() {
        return list;
    }

    public void setList(List<SplashScreenImageModel> list) {
        this.list = list;
    }
}
