/*
 * Star detail with eleven fields: name, avatar, tags, two named services with prices, an
 * introduction, an array of content strings, a collect flag and a video string. Its only
 * non-trivial behaviour is that the array is shared, not copied.
 */
package com.xz.xsd.common.Bean.star;

/**
 * A star's detail page: two services with prices in fen, pictures and a video.
 */
public class StarDetail {
    private String name;
    private String avatar;
    private String tags;
    /**
     * serviceA and serviceAPrice form one pair, and serviceB and serviceBPrice the other; nothing
     * ties the pairs together here.
     */
    private String serviceA;
    /**
     * Boxed, so a missing price is null rather than 0.
     */
    private Long serviceAPrice;
    private String serviceB;
    private Long serviceBPrice;
    private String introduce;
    /**
     * The getter and setter pass the array reference itself, so changing an element through either
     * side changes this object.
     */
    private String[] contentArray;
    /**
     * An int that reads 0 when never set.
     */
    private int collect;
    /**
     * A single string; it stays null when the star has no video.
     */
    private String video;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getServiceA() {
        return serviceA;
    }

    public void setServiceA(String serviceA) {
        this.serviceA = serviceA;
    }

    public Long getServiceAPrice() {
        return serviceAPrice;
    }

    public void setServiceAPrice(Long serviceAPrice) {
        this.serviceAPrice = serviceAPrice;
    }

    public String getServiceB() {
        return serviceB;
    }

    public void setServiceB(String serviceB) {
        this.serviceB = serviceB;
    }

    public Long getServiceBPrice() {
        return serviceBPrice;
    }

    public void setServiceBPrice(Long serviceBPrice) {
        this.serviceBPrice = serviceBPrice;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String[] getContentArray() {
        return contentArray;
    }

    public void setContentArray(String[] contentArray) {
        this.contentArray = contentArray;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
