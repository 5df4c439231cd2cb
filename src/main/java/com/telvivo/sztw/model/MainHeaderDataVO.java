/*
 * Serializable container of two arrays, MainBannerVO banners and MainModelVO modules, which Home
 * holds as its header.
 */
package com.telvivo.sztw.model;

public class MainHeaderDataVO extends BaseModel {
    private MainBannerVO[] bannerList;
    private MainModelVO[] moduleList;

    /**
     * Returns the stored array itself, not a copy.
     */
    public MainBannerVO[] getBannerList() {
        return bannerList;
    }

    public void setBannerList(MainBannerVO[] bannerList) {
        this.bannerList = bannerList;
    }

    public MainModelVO[] getModuleList() {
        return moduleList;
    }

    public void setModuleList(MainModelVO[] moduleList) {
        this.moduleList = moduleList;
    }
}
