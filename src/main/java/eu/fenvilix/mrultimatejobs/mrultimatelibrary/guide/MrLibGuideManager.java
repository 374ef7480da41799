package eu.fenvilix.mrultimatejobs.mrultimatelibrary.guide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The guide's registry: each plugin registers its top-level category under a key.
 */
public final class MrLibGuideManager {

    /**
     * Created when the class loads; every plugin shares this one registry.
     */
    private static final MrLibGuideManager INSTANCE = new MrLibGuideManager();

    /**
     * Keys are case-sensitive, unlike placeholder names.
     */
    private final Map<String, GuideCategory> categories = new ConcurrentHashMap<>();

    private MrLibGuideManager() {
    }

    public static MrLibGuideManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the category under the key, replacing one registered before under it.
     */
    public void registerPluginCategory(String key, GuideCategory category) {
        // Null is ignored rather than stored, because the concurrent map does not accept null keys
        // or values.
        if (key == null || category == null) return;
        categories.put(key, category);
    }

    public void unregisterPluginCategory(String key) {
        if (key != null) categories.remove(key);
    }

    /** The category registered under the key, or null. */
    public GuideCategory getPluginCategory(String key) {
        return key == null ? null : categories.get(key);
    }
}
