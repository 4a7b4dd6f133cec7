/*
 * Represents one notification option. Its name, type and channel are fixed at construction, and
 * the selected flag is the only field that can change. selected is a boxed Boolean, so it may be
 * null.
 */
package com.alvirix.apps.android.model;

public class NotificationSettings {

    private String type;
    private String name;
    private String channel;
    private Boolean selected;

    /**
     * The parameter order is name then type, unlike the field order.
     */
    public NotificationSettings(String name,String type,String channel,Boolean selected){
        this.name = name;
        this.type = type;
        this.channel = channel;
        this.selected = selected;

    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
