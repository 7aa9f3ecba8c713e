/*
 * Carries one article list entry: title, date, summary, author, category, URL, article id, slug,
 * image URL and publish time, all kept as Strings. HomeSection holds lists of these for the home
 * screen. Each getter returns what the matching setter last stored, or null before that setter has
 * run.
 */
package com.ralvotor.app.core;

public class ArticleItem {
    /**
     * Both date and publishedAt are raw Strings, so no parsing or format check happens here;
     * callers must interpret the text themselves.
     */
    private String title,date,summary,author,category,url,articleId,slug,imageUrl,publishedAt;



    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Independent of getDate: each value has its own field and setter, so setting one leaves the
     * other untouched.
     */
    public String getPublishedAt() {
        return publishedAt;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getSummary() {
        return summary;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBadge(String badge) {
    }

    public void setLanguage(String language) {
    }

    public void setKeywords(String keywords) {
    }

    public void setRating(String rating) {
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDuration(long duration) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
