/*
 * Id and summary of one notice; the id is boxed and stays null until set.
 */
package com.xz.xsd.common.Bean.home;

/**
 * The notice line on the home page.
 */
public class HomeNotice {
    private Long id;
    private String summary;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
