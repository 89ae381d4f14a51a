package com.eltatec.meishi.net;

import com.eltatec.meishi.params.CacheConfig;

/**
 * Entry queued by a listener, identified by its text and image type, with
 * an optional count and index.
 */
public final class ApiEvent {
    private String text;
    private int index = 0;
    private int type;
    private int count = 0;
    
    private ApiEvent(String text, int type) {
        this.text = text;
        this.type = type;
    }
    
    /**
     * Create ApiEvent with image type which is based on quality.
     */
    public static ApiEvent of(String text) {
        return new ApiEvent(text, CacheConfig.getInstance().getQuality());
    }
    
    /**
     * Create ApiEvent with image type based on quality and the given count.
     */
    public static ApiEvent ofWithCount(String text, int count) {
        ApiEvent ret = new ApiEvent(text, CacheConfig.getInstance().getQuality());
        ret.count = count;
        return ret;
    }
    
    /**
     * Create for flag request: image type based on bitmap size, count of 1.
     */
    public static ApiEvent ofFlagged(String text) {
        ApiEvent ret = new ApiEvent(text, CacheConfig.getInstance().getBitmapSize());
        ret.count = 1;
        return ret;
    }
    
    /**
     * Create a new API Event with image type which is based on bitmap size.
     */
    public static ApiEvent ofDefault(String text) {
        return new ApiEvent(text, CacheConfig.getInstance().getBitmapSize());
    }
    
    public String getText() {
        return text;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public int getType() {
        return this.type;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        if (object != null && object instanceof ApiEvent) {
            ApiEvent another = (ApiEvent)object;
            if (another.text != null && this.text != null && another.text.equals(this.text) &&
                    another.type == this.type) {
                result = true;
            }
        }
        
        return result;
    }
}
