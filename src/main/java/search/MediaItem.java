package search;

/**
 * Something the radio search finds by its normalized key.
 */
public interface MediaItem {
    String getSearchKey();
}
