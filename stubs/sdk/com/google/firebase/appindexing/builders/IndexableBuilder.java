// Stand-in for Firebase App Indexing's IndexableBuilder (not served / cannot answer here): builds an
// Indexable from its type, name, description and URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final Map<String, String> fields = new LinkedHashMap<>();

    protected IndexableBuilder(String type) {
        fields.put("type", type);
    }

    @SuppressWarnings("unchecked")
    public T setName(String name) {
        fields.put("name", name);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setDescription(String description) {
        fields.put("description", description);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        fields.put("url", url);
        return (T) this;
    }

    /**
     * Any field may be unset: this build() only renders the fields map as text, while Firebase App
     * Indexing's build() requires a name and a URL.
     */
    public final Indexable build() {
        final String text = fields.toString();
        return new Indexable() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
