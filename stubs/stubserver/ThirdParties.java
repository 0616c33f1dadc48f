/*
 * Part of the backend stand-in StubServer: stands in for the third-party HTTP APIs the app calls (Spotify through
 * the backend, Giphy, Google Places, Instagram, the Facebook Graph, the video-ad server), over small data lists.
 */
package stubserver;

class ThirdParties {

    private final StubServer server;

    ThirdParties(StubServer server) {
        this.server = server;
    }

    void routes() {
    }
}
