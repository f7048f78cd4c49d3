/*
 * Cart row with nine fields. Eight describe the cart entry, its owner, the star and the chosen
 * service with its name and price. The ninth, checked, is plain client-side state with a default
 * of false.
 */
package com.xz.xsd.common.Bean.cart;

/**
 * A cart row: one service of one star. checked is the local selection only.
 */
public class UserCart {
    /**
     * The row's own id, kept separate from starId and userId, so removing a row and looking up its
     * star use different values.
     */
    private Long id;
    private Long userId;
    private Long starId;
    private String name;
    private String avatar;
    /**
     * One String; any splitting into separate tags happens elsewhere.
     */
    private String tags;
    private String starServiceName;
    /**
     * Boxed and possibly null; totals built from checked rows must handle null before adding.
     */
    private Long starServicePrice;
    /**
     * Defaults to false, so every row starts unselected until setChecked is called.
     */
    private boolean checked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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

    public String getStarServiceName() {
        return starServiceName;
    }

    public void setStarServiceName(String starServiceName) {
        this.starServiceName = starServiceName;
    }

    public Long getStarServicePrice() {
        return starServicePrice;
    }

    public void setStarServicePrice(Long starServicePrice) {
        this.starServicePrice = starServicePrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
