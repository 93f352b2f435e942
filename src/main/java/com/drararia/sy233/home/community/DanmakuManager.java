/*
 * Plays comments as scrolling danmaku over a DanmakuView, one post at a time. A single shared
 * instance owns a one-thread executor; startDanmaku stops any running worker, records the owner
 * tag, builds a worker that prepares the view, and queues it. The worker waits until the view is
 * prepared, starts it, and then feeds the post's danmakuCommentList into the view at randomized,
 * length-scaled intervals. When five or fewer comments remain unshown it asks for more through the
 * "loadCommentList" callback. stopDanmaku ends the worker's loops and releases its view.
 */
package com.drararia.sy233.home.community;

import android.content.Context;
import android.graphics.Color;

import app.util.DensityUtils;
import app.util.Logger;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.home.community.model.PostModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuManager {

    /**
     * Kept from the first getInstance call only; used to convert text size to pixels.
     */
    private Context context;

    /**
     * Because there is one thread and an unbounded queue, a new worker starts running only after
     * the previous worker's run loop has seen running become false.
     */
    private ThreadPoolExecutor executor;

    private DanmakuWorker worker;

    /**
     * Read by the worker each time it requests more comments, so the request always carries the
     * tag of the latest startDanmaku call.
     */
    private Object ownerTag;

    public ThreadPoolExecutor createExecutor() {
        // One core and one maximum thread with a zero keep-alive.
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private DanmakuManager(Context context) {
        this.context = context;
        executor = createExecutor();
    }

    private static DanmakuManager instance;

    /**
     * Synchronized so that concurrent first calls build a single instance; context arguments of
     * later calls are ignored.
     */
    public synchronized static DanmakuManager getInstance(Context context) {
        if (instance == null) {
            instance = new DanmakuManager(context);
        }
        return instance;
    }

    public void startDanmaku(Object ownerTag, DanmakuView danmakuView, PostModel post) {
        // A null view or post leaves any current worker running.
        if (danmakuView == null || post == null)
            return;
        stopDanmaku();
        this.ownerTag = ownerTag;
        // The constructor prepares the view on the calling thread before the worker is queued.
        worker = new DanmakuWorker(danmakuView, post);
        executor.execute(worker);
    }

    public void stopDanmaku() {
        if (worker != null) {
            // Both loops in run end on this flag; release then nulls the worker's view.
            worker.running = false;
            worker.release();
        }
    }


    public class DanmakuWorker implements Runnable {
        /**
         * Volatile because stopDanmaku writes it from another thread while run keeps reading it.
         */
        public volatile boolean running = true;
        public boolean finished = false;
        private DanmakuContext danmakuContext;
        private DanmakuView danmakuView;

        private PostModel post;

        /**
         * Yields an empty collection, so the view starts with no items and every danmaku comes
         * from addDanmaku.
         */
        private BaseDanmakuParser parserFactory = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };


        public DanmakuWorker(DanmakuView danmakuView, PostModel post) {
            this.danmakuView = danmakuView;
            this.post = post;
            setupDanmaku();
        }

        public void setupDanmaku() {
            danmakuView.enableDanmakuDrawingCache(true);
            danmakuContext = DanmakuContext.create();
            Map<Integer, Integer> map = new HashMap<>();
            map.put(1, 2);
            HashMap<Integer, Boolean> maxsize = new HashMap<>();
            maxsize.put(1, true);
            maxsize.put(5, true);
            danmakuContext.setMaximumLines(map).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.5f)
                    .preventOverlapping(maxsize);
            // Preparation finishes later; run waits for isPrepared before starting the view.
            danmakuView.prepare(parserFactory, danmakuContext);
        }

        public void run() {

            // Spins without sleeping until the view is prepared or the worker is stopped.
            while (running) {
                // Local copy because release may null the field from another thread between the
                // check and the use.
                DanmakuView view = danmakuView;
                if (view != null) {
                    if (view.isPrepared() == true) {
                        view.start();
                        break;
                    }
                }
            }

            int index = 0;
            while (running) {
                //判断是否加载回复列表
                if (!post.finalPage && !post.loadingFlag && post.danmakuCommentList.size() - index <= 5) {
                    post.loadingFlag = true;
                    CallbackManager.getInstance().invoke("loadCommentList", ownerTag, true);
                }
                // Base delay of 200 to 499 ms.
                int nextInt = new Random().nextInt(300);
                int i = 200 + nextInt;
                // If no comment is waiting, the loop only sleeps the base delay and checks again.
                if (index < post.danmakuCommentList.size()) {
                    Logger.log("content:" + post.danmakuCommentList.get(index).content);
                    String content;
                    // Longer texts keep their first 30 characters plus "...", 33 characters in
                    // all.
                    if (post.danmakuCommentList.get(index).content.length() > 30) {
                        content = post.danmakuCommentList.get(index).content.substring(0, 30) + "...";
                    } else {
                        content = post.danmakuCommentList.get(index).content;
                    }
                    addDanmaku(content, false);
                    // The delay scales with 0.3 times the text length: a base of 300 ms gives 900
                    // ms for 10 characters and 2970 ms for a truncated 33-character text.
                    i = (int) (i * (content.length() * 0.3));
                    index++;
                }
                // An interrupt is printed and the loop continues; only the running flag ends it.
                try {
                    Thread.sleep(i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void addDanmaku(String text, boolean isLive) {
            DanmakuView view = danmakuView;
            if (view == null) {
                return;
            }
            BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            danmaku.text = text;
            danmaku.padding = 10;
            danmaku.textSize = DensityUtils.toPx(context, 14);
            danmaku.textColor = Color.WHITE;
            // Stamped with the view's current time so the item appears at once.
            danmaku.setTime(view.getCurrentTime());
            if (isLive) {//高亮显示
                danmaku.borderColor = Color.GREEN;
            }
            // Uses the local copy, which stays valid even if release runs meanwhile.
            view.addDanmaku(danmaku);
        }

        private void release() {
            if (danmakuView != null) {
                danmakuView.release();
                danmakuView = null;
            }
        }

    }
}
