// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves: what a shared
// medium carries (URL or path, title, description, thumbnail).
package com.umeng.socialize.media;

import android.text.TextUtils;

public abstract class BaseMediaObject {
    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The plain text a share hands on: title, description and URL/path, the ones present. */
    public String asText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : "\n").append(part);
            }
        }
        return text.toString();
    }
}
