// Stand-in for the pull-to-refresh library of jwenfeng (as repackaged in the game SDK, not served):
// the states PullToRefreshLayout.showView shows.
package cn.sy233.jwenfeng.library.pulltorefresh;

public class ViewStatus {
    public static final int CONTENT_STATUS = 0;
    public static final int LOADING_STATUS = 1;
    public static final int EMPTY_STATUS = 2;
    public static final int ERROR_STATUS = 3;
}
