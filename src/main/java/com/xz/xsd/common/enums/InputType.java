package com.xz.xsd.common.enums;

/**
 * The be-star form field an input screen fills in. The value travels as the beStarInputType
 * intent extra (0 means absent) and getInputType maps it back.
 */
public enum InputType {
    INPUT_TAGS(1, "标签"),
    INPUT_NICKNAME(2, "昵称"),
    INPUT_FANS(3, "粉丝数"),
    INPUT_MOBILE(4, "手机号"),
    INPUT_INTRO(5, "简介"),
    INPUT_PICS(6, "图片"),
    INPUT_VIDEO(7, "视频");

    private String name;
    private int value;

    /**
     * The constructor takes value first and then name, the reverse of the field order.
     */
    InputType(int value, String name) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no constant has.
     */
    public static InputType getInputType(int value) {
        // Returns the first match, so values must stay unique. 0 and any unknown value give null.
        for (InputType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
