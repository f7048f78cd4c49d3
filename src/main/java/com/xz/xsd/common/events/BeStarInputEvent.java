/*
 * Event carrying a piece of entered text together with the InputType it belongs to.
 */
package com.xz.xsd.common.events;

import com.xz.xsd.common.enums.InputType;

public class BeStarInputEvent {
    private String content;
    public InputType inputType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
