package lorridor.dancing.hzshupin.file;

/**
 * Kind of media a stored file holds.
 */
public enum MediaType {
    /**
     * eMedia_None marks a file with no media kind; pictures are the only kind told apart.
     */
    eMedia_None, eMedia_Image
}
