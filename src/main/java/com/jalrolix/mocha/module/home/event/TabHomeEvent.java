/*
 * Holds three boolean flags about the home tab: reselected, updateFeature and updateNotify. Each
 * setter returns this same instance, so calls can be chained, as in new
 * TabHomeEvent().setReselected(true).setUpdateNotify(true). A flag that is never set stays false.
 */
package com.jalrolix.mocha.module.home.event;

public class TabHomeEvent {
    private boolean reselected;
    private boolean updateFeature;
    private boolean updateNotify;

    public boolean isReselected() {
        return reselected;
    }

    public boolean isUpdateFeature() {
        return updateFeature;
    }

    public boolean isUpdateNotify() {
        return updateNotify;
    }

    @Override
    public String toString() {
        return "TabHomeEvent{" +
                "reselected=" + reselected +
                ", updateFeature=" + updateFeature +
                ", updateNotify=" + updateNotify +
                '}';
    }

    /**
     * Returning this is what allows the chained style. The other two setters follow the same
     * pattern.
     */
    public TabHomeEvent setReselected(boolean reselected) {
        this.reselected = reselected;
        return this;
    }

    public TabHomeEvent setUpdateFeature(boolean updateFeature) {
        this.updateFeature = updateFeature;
        return this;
    }

    public TabHomeEvent setUpdateNotify(boolean updateNotify) {
        this.updateNotify = updateNotify;
        return this;
    }

}
