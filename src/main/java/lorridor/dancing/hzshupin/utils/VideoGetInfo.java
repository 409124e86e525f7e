package lorridor.dancing.hzshupin.utils;

import java.util.List;

import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;

/**
 * Picks a source from a video's nodes.
 */
public class VideoGetInfo {

    /**
     * The highest quality source (the last of a node's sources) of the first node that has any;
     * null when there is none.
     */
    public static MediaVideoSourceModel getHigh(List<MediaVideoNodeModel> nodes) {
        // A null list, or one whose nodes all lack sources, gives null.
        if (nodes != null) {
            for (MediaVideoNodeModel node : nodes) {
                // A node with a null or empty source list is skipped, and the search goes on to
                // the next node.
                if (node.source != null && node.source.size() > 0) {
                    return node.source.get(node.source.size() - 1);
                }
            }
        }
        return null;
    }
}
