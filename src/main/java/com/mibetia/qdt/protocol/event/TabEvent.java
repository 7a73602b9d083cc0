package com.mibetia.qdt.protocol.event;

/**
 * Posted by the JS bridge's changeTab(id); id names the tab to highlight.
 */
public class TabEvent {

    private String id;

    public TabEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
