// Stand-in for the social SDK (com.umeng.socialize), which is not served: what is posted to one
// platform (title, text, link and image).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private String mTitle = "";
    private String mShareContent = "";
    private String mTargetUrl = "";
    private UMImage mImage;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setShareMedia(UMImage image) {
        mImage = image;
    }

    public void setShareImage(UMImage image) {
        mImage = image;
    }

    public UMImage getShareImage() {
        return mImage;
    }
}
