/*
 * A three-level lookup: an outer string key, then an inner string key, then a list of strings.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AreaModel implements Serializable{
    public Map<String, Map<String, List<String>>> areas;
}
