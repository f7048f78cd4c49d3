package com.xz.xsd.common.Bean.home;

/**
 * A home banner: type 0 links to a notice, any other type to a star.
 */
public class HomeBanner {
    private String img;
    private String title;
    /**
     * type is int, so a banner without one reads as 0. linkId is boxed and may be null.
     */
    private int type;
    private Long linkId;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getLinkId() {
        return linkId;
    }

    public void setLinkId(Long linkId) {
        this.linkId = linkId;
    }
}
