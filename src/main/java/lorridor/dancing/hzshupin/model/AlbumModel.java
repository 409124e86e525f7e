package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

/**
 * Album info; no field of it is read yet.
 */
public class AlbumModel implements Serializable {
}
