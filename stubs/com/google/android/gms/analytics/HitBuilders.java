// Stand-in for Google Analytics' HitBuilders: not the real service; each builder makes a plain map of the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The builders here put plain keys such as category, action and type, whereas Google Analytics
 * builders use its own protocol parameter keys.
 */
public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setAll(Map<String, String> params) {
            hit.putAll(params);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> built = new HashMap<String, String>(hit);
            built.put("type", "event");
            return built;
        }
    }

    public static class ExceptionBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public ExceptionBuilder setDescription(String description) {
            hit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> built = new HashMap<String, String>(hit);
            built.put("type", "exception");
            return built;
        }
    }
}
