// Stand-in for UMeng's share SDK (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    public UMusic(String url) {
        this.url = url;
    }
}
