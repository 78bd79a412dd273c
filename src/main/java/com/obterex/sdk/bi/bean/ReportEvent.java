package com.obterex.sdk.bi.bean;

/**
 * One queued BI event: its tag, name and JSON text.
 */
public class ReportEvent {

    private String mTag;
    private String mEventName;
    private String mEventData;
    private boolean mImmediately;

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    public String getEventData() {
        return mEventData;
    }

    public void setEventData(String eventData) {
        this.mEventData = eventData;
    }

    public boolean isImmediately() {
        return mImmediately;
    }

    public void setImmediately(boolean immediately) {
        this.mImmediately = immediately;
    }
}
