/*
 * Plain holder for the text of one article: headline, subheading, body, caption, author name, URL
 * and source, each a String that stays null until its setter runs, with a getter returning it.
 */
package com.ralvotor.app.core;

public class ArticleContent {
    /**
     * Setters store values unchanged, without checking, trimming or copying, so each getter
     * returns exactly what was last stored, null included.
     */
    private String headline,subheading,body,caption,authorName,url,source;

    public String getSource() {
        return source;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBody() {
        return body;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getHeadline() {
        return headline;
    }

    public String getUrl() {
        return url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
