/*
 * Collected-star entry with six fields: the star's id, name, tags, avatar and two service prices,
 * with no logic.
 */
package com.xz.xsd.common.Bean.collect;

/**
 * A collected star.
 */
public class CollectStar {
    /**
     * The entry is identified by the star's id only; no id of its own is stored.
     */
    private Long starId;
    private String name;
    private String tags;
    private String avatar;
    /**
     * Both prices are boxed Longs and may each be null independently of the other.
     */
    private Long serviceAPrice;
    private Long serviceBPrice;

    public Long getStarId() {
        return starId;
    }

    public void setStarId(Long starId) {
        this.starId = starId;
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
