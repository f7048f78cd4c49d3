/*
 * Star row with nine fields: id, name, tags, recommendation text, a collect flag, two image
 * strings and two service prices. It has no logic or defaults beyond Java's.
 */
package com.xz.xsd.common.Bean.home;

/**
 * A star row of the home list, the category lists and the search.
 */
public class HomeStar {
    private Long id;
    private String name;
    private String tags;
    /**
     * Free text shown as stored; nothing here formats it.
     */
    private String recommendInfo;
    /**
     * An int, not a boolean, so it reads 0 when never set; any other meaning lives in the callers.
     */
    private int collect;
    /**
     * banner and avatar are two separate image strings, so a wide image and a portrait can differ.
     */
    private String banner;
    private String avatar;
    /**
     * Boxed prices, each possibly null; check before unboxing.
     */
    private Long serviceAPrice;
    private Long serviceBPrice;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getRecommendInfo() {
        return recommendInfo;
    }

    public void setRecommendInfo(String recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getServiceAPrice() {
        return serviceAPrice;
    }

    public void setServiceAPrice(Long serviceAPrice) {
        this.serviceAPrice = serviceAPrice;
    }

    public Long getServiceBPrice() {
        return serviceBPrice;
    }

    public void setServiceBPrice(Long serviceBPrice) {
        this.serviceBPrice = serviceBPrice;
    }
}
