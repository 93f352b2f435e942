// Stand-in for the pull-to-refresh library of jwenfeng (as repackaged in the game SDK, not served):
// the listener of PullToRefreshLayout.
package cn.sy233.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {

    /** Pulled down at the top of the content. */
    void refresh();

    /** Pulled up at the end of the content. */
    void loadMore();
}
