package org.fourthline.cling.model.meta;

/**
 * Stand-in for the UPnP library's device (not served by any registry): a device known by its
 * display name.
 */
public class Device {

    private String displayString;

    public Device(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }
}
