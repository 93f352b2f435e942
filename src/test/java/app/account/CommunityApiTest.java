package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.home.community.model.PostCommentParser;
import com.drararia.sy233.home.community.model.PostModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The community calls as the screens make them, against the server stand-in: a post's comments
 * paged into both lists, and a failed page asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest {

    private AppServer server;
    private CommunityApi api;
    private AppTestSupport.Receiver receiver;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        api = CommunityApi.getInstance(RuntimeEnvironment.getApplication());
        receiver = new AppTestSupport.Receiver();
    }

    @After
    public void tearDown() {
        receiver.release();
        server.stop();
    }

    @Test
    public void loadingTheNextCommentsMovesThePostsPageAndFillsBothLists() {
        PostModel post = new PostModel();
        post.postId = "1";
        post.moduleId = "1";
        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        // the page asked for is the one the post holds; the next one is ready at once
        assertEquals(2, post.commentPage);
        PostCommentParser page = receiver.value();
        assertEquals(1, post.postCommentList.size());
        assertEquals(1, post.danmakuCommentList.size());
        // sort 1: newest floor first
        assertEquals(2, post.postCommentList.get(0).floor);
        assertFalse(post.finalPage);
        assertTrue(page.pageNext);

        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        receiver.value();
        assertEquals(3, post.commentPage);
        assertEquals(2, post.postCommentList.size());
        assertTrue(post.finalPage);

        // a failed page steps back, so the same page is asked for again
        post.postId = "999";
        post.loadingFlag = true;
        api.loadNextPostComments(receiver, post, 1, "ok", "fail");
        assertNotNull(receiver.error());
        assertEquals(3, post.commentPage);
        assertFalse(post.loadingFlag);
    }
}
