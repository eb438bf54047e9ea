// Stand-in for Crashlytics Answers (Fabric; not served here): ContentViewEvent, the content a screen shows.
package com.crashlytics.android.answers;

public class ContentViewEvent
{
    private String contentName;

    public ContentViewEvent putContentName(String contentName)
    {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString()
    {
        return "contentView{contentName=" + contentName + "}";
    }
}
