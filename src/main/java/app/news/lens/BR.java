package app.news.lens;

/** Data-binding variable ids of the NewsLens layouts (what the data binding compiler would generate). */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
