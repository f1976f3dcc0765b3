/*
 * Mutable event holding upgrade details: a needUpgrade flag, a version name, content text, a
 * fromAboutUs flag, a forceUpgrade value kept as a String, and a long size. The constructor sets
 * all six at once, and each field has its own getter and setter, so a receiver may change values
 * after the event is built. toString lists every field in declaration order.
 */
package com.quavalia.spacevpn.eventbus;

public class UpgradeEvent {
    private boolean needUpgrade;
    private String version_name;
    private String content;
    private boolean fromAboutUs;
    /**
     * Stored as a String, not a boolean, so callers compare its text; no accepted values are fixed
     * here.
     */
    private String forceUpgrade;
    /**
     * A plain long with no unit or range checks; it is not validated in this class, so any long,
     * including a negative value, is accepted.
     */
    private long size;

    public UpgradeEvent(boolean needUpgrade, String version_name, String content, boolean fromAboutUs, String forceUpgrade, long size) {
        this.needUpgrade = needUpgrade;
        this.version_name = version_name;
        this.content = content;
        this.fromAboutUs = fromAboutUs;
        this.forceUpgrade = forceUpgrade;
        this.size = size;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isFromAboutUs() {
        return fromAboutUs;
    }

    public void setFromAboutUs(boolean fromAboutUs) {
        this.fromAboutUs = fromAboutUs;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(String forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // The three String fields are wrapped in single quotes while booleans and size print bare;
        // a null string shows as 'null'.
        return "UpgradeEvent{" +
                "needUpgrade=" + needUpgrade +
                ", version_name='" + version_name + '\'' +
                ", content='" + content + '\'' +
                ", fromAboutUs=" + fromAboutUs +
                ", forceUpgrade='" + forceUpgrade + '\'' +
                ", size=" + size +
                '}';
    }
}
