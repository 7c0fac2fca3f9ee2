package unnamed;

/** States of the TV update screen: checking, a newer version offered, downloading, downloaded, none newer. */
public enum UpdateState {
    CHECKING,
    AVAILABLE,
    LOADING,
    READY,
    LATEST
}
