/*
 * Stand-in for the video player library's media item (the library is repackaged as package b):
 * the address of the media to play.
 */
package b;

public final class MediaItem {
    public final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}
