/*
 * Plain mutable holder for one app entry's package name, display text, version, size, icon and
 * flags. The fields have no access modifier, so classes in this package can read and write them
 * directly as well as through the accessors.
 */
package com.melnovio.libra.hrmo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * @Description 应用实体
 */
public class AppItem implements Serializable {
    String packageName;
    /**
     * Title and subtitle are CharSequence, so styled text can be stored as given, while summary
     * and version are plain Strings.
     */
    CharSequence title;
    CharSequence subtitle;

    String summary;
    String version;

    /**
     * Size is a long, so values above 2147483647 fit without overflow.
     */
    long size;
    Drawable icon;

    /**
     * Selected is the only flag with both a getter and a setter, so code in other packages can
     * both toggle it and read it back.
     */
    boolean selected;
    boolean systemApp;
    long firstInstallTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * SystemApp and firstInstallTime have setters but no getters here, so outside this package
     * they can be written but not read.
     */
    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }
}
