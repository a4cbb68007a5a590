/*
 * Remembers a node's caching settings, switches the node to fast caching while an animation runs,
 * then puts the old settings back. cache() saves cache and cacheHint, plus cacheShape and
 * snapToPixel for a Region, before overwriting them. restore() writes the saved values back. The
 * cached flag pairs the two calls.
 */
package ch.dorlavo.performanceapplet.fx.ui.dialog;

import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * Remembers how a node is cached, switches caching on for speed while an animation runs, and puts
 * the remembered values back afterwards.
 */
public class CacheMomento {

    private final Node node;
    /**
     * True between cache() and restore(). A second cache() would otherwise save the animation
     * values over the real ones, and restore() without cache() would write back unset defaults.
     */
    private boolean cached = false;
    private boolean cache;
    private CacheHint cacheHint;
    private boolean cacheShape;
    private boolean snapToPixel;

    public CacheMomento(Node node) {
        this.node = node;
    }

    public void cache() {
        if (cached) {
            return;
        }
        cached = true;
        cache = node.isCache();
        cacheHint = node.getCacheHint();
        node.setCache(true);
        node.setCacheHint(CacheHint.SPEED);
        // These values exist only on Region, so they are saved only then. restore() makes the same
        // check, so it only uses values that were saved.
        if (node instanceof Region) {
            Region region = (Region) node;
            cacheShape = region.isCacheShape();
            snapToPixel = region.isSnapToPixel();
            region.setCacheShape(true);
            region.setSnapToPixel(false);
        }
    }

    public void restore() {
        if (!cached) {
            return;
        }
        cached = false;
        node.setCache(cache);
        node.setCacheHint(cacheHint);
        if (node instanceof Region) {
            Region region = (Region) node;
            region.setCacheShape(cacheShape);
            region.setSnapToPixel(snapToPixel);
        }
    }
}
