/*
 * Holds a video node's quality codes, their display names and its source entries, along with the
 * metadata inherited from BasicModel; the fields are public and also have get/set pairs.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaVideoNodeModel extends BasicModel implements Serializable {
    public ArrayList<String> qualities;
    public ArrayList<String> qualityNames;
    public ArrayList<MediaVideoSourceModel> source;
    public ArrayList<String> getQualities() {
        return qualities;
    }
    /**
     * Setters store the caller's list itself, so later changes to that list show up here.
     */
    public void setQualities(ArrayList<String> qualities) {
        this.qualities = qualities;
    }
    public ArrayList<String> getQualityNames() {
        return qualityNames;
    }
    public void setQualityNames(ArrayList<String> qualityNames) {
        this.qualityNames = qualityNames;
    }
    public ArrayList<MediaVideoSourceModel> getSource() {
        return source;
    }
    public void setSource(ArrayList<MediaVideoSourceModel> source) {
        this.source = source;
    }
}
