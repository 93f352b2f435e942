/*
 * Shows all group chats as an indexed grid with a side index bar, and loads them lazily the first
 * time the page becomes visible. Requests go through GroupManager, which answers through the
 * callback ids successList and errorList, handled by onGroupsLoaded and onLoadError while the view
 * is registered. The groups list is one instance read by the adapter, the section decoration and
 * the index bar, so each change to it is followed by notifying them. Refresh, load-more and retry
 * set currentPage and clearOnLoad before requesting, and the handlers read clearOnLoad to decide
 * between replacing and appending.
 */
package chat.group;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.SuspensionDecoration;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.game.model.SyGroupInfo;
import com.drararia.sy233.home.chatandmsg.model.SyGroupInfoParse;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;

import app.account.GroupManager;
import app.data.GameDataHelper;
import app.home.group.GroupGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseListFragment  implements GroupGridAdapter.OnGroupClickListener{
    private Dialog loadingDialog;
    private IndexBar indexBar;
    private TextView hintView;
    private List<SyGroupInfo> groups;
    private GroupGridAdapter groupAdapter;
    /**
     * True when the next successful response should replace the list, false when it should be
     * appended after a load-more.
     */
    private boolean clearOnLoad=true;
    private SuspensionDecoration indexListAdapter;
    private boolean created;
    /**
     * Makes the first load run only once, on the first visible hint after onCreate.
     */
    private boolean needsLoad=true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The created check ignores hints that arrive before onCreate.
        if(created&&isVisibleToUser){
            if(needsLoad){
                needsLoad=false;
                setLoadingState(true);
                requestGroups();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created=true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_all_game_group,null);
        initViews(savedInstanceState,view);
        bindLoadingView(view);
        // setupViews runs last and works on the base class's swipeLayout and recyclerView.
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        indexBar = (IndexBar) view.findViewById(R.id.indexbar);
        hintView = (TextView) view.findViewById(R.id.tv_sideBar_hint);

        // One list shared by the adapter, the decoration and the index bar; onGroupsLoaded clears
        // and refills it in place.
        groups = new ArrayList<>();
        swipeLayout.setEnabled(true);
        groupAdapter = new GroupGridAdapter(getActivity(),recyclerView,groups);
        groupAdapter.setOnGroupClickListener(this);
        // The decoration and the index bar are both given a header offset of one, which keeps
        // their positions aligned.
        recyclerView.addItemDecoration(indexListAdapter = new SuspensionDecoration(getActivity(), groups).setHeaderOffset(1));
        recyclerView.setAdapter(groupAdapter);
        indexBar.setHintView(hintView)
                .setNeedRealIndex(false)
                .setHeaderViewCount(1)
                .setLayoutManager((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    private void requestGroups() {
        // The two id strings name the handlers below, which receive the result.
        GroupManager.getInstance(getActivity()).queryGroupInfo(this,"successList","errorList");
    }

    @CallbackMethad(id = "successList")
    private void onGroupsLoaded(SyGroupInfoParse page) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        recyclerView.setLoadingMore(false);
        // pageNext decides whether load-more stays available after this page.
        recyclerView.setCanLoadMore(page.pageNext);
        List<SyGroupInfo> loadedGames = page.itemList;
        // A refresh or the first load replaces the list; a load-more keeps it and appends.
        if(clearOnLoad){
            groups.clear();
        }
        if (loadedGames != null && loadedGames.size() > 0) {
            GameDataHelper dataHelper = new GameDataHelper();
            // Loaded groups are saved through GameDataHelper before being reordered for display.
            dataHelper.save(loadedGames);
            List<SyGroupInfo> synGroupInfos = groupByTag(loadedGames);
            groups.addAll(synGroupInfos);
            groupAdapter.notifyDataSetChanged();
            // The index bar and the decoration get the same groups list that the adapter shows.
            indexBar.setSourceDatas(groups)
                    .invalidate();
            indexListAdapter.setData(groups);

        } else {
            // An empty page only shows the empty-state image when nothing is listed; an empty
            // load-more page leaves the current list as it is.
            if (groups.size() == 0) {
                recyclerView.setEnableLoad(false);
                int pic = R.mipmap.nothing;
                String message = "";
                showError(pic, message, false);
            }
        }
    }

    // Groups items by index tag, padding each group with an empty entry to an even size.
    private List<SyGroupInfo> groupByTag(List<SyGroupInfo> loadedGames) {
        // Example: tags A, B, A, C give A, A, B, B', C, C', where the primed entries are padding
        // that carries the tag; tags keep the order they first appear in, and each tag's items
        // keep their input order.
        List<SyGroupInfo> result = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (SyGroupInfo game : loadedGames) {
            String baseIndexTag = game.getBaseIndexTag();
            // stringBuffer collects the tags already emitted; later items of a seen tag are
            // skipped here because the inner loop already collected them.
            if(!stringBuffer.toString().contains(baseIndexTag)){
                List<SyGroupInfo> item = new ArrayList<>();
                for (SyGroupInfo searchedItem : loadedGames) {
                    if(searchedItem.getBaseIndexTag().equals(baseIndexTag))item.add(searchedItem);
                }
                stringBuffer.append(baseIndexTag);
                if(item.size()%2!=0){
                    SyGroupInfo zero = item.get(item.size() - 1);
                    // The padding entry copies only the tag, so it lands in the same section.
                    SyGroupInfo info = new SyGroupInfo();
                    info.setBaseIndexTag(zero.getBaseIndexTag());
                    item.add(info);
                }
                result.addAll(item);
            }
        }
        return result;
    }

    @CallbackMethad(id = "errorList")
    private void onLoadError(Object... params) {
        setLoadingState(false);
        swipeLayout.setRefreshing(false);
        // Loading-more is reset and the adapter refreshed after one second rather than at once.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        },1000);
        // Undoes the increment made by onLoadMore while keeping currentPage at one or above.
        if (currentPage > 1) {
            currentPage--;
        }
        // Only a refresh or the first load swaps the list for the network error view; a failed
        // load-more keeps the list and shows only the toast.
        if (clearOnLoad) {
            showNetError();
        }
        // params must hold at least two values, the second being the message shown.
        Toast.makeText(getActivity(), params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetry() {
        // Retries with currentPage and clearOnLoad unchanged.
        setLoadingState(true);
        requestGroups();
    }
    @Override
    protected void onRefresh() {
        // Resets paging so the next success replaces the list.
        currentPage = 1;
        clearOnLoad=true;
        requestGroups();
    }
    @Override
    public void onLoadMore(CustomRecycler recycler) {
        // Advances the page and sets append mode; onLoadError rolls the page back on failure.
        currentPage++;
        clearOnLoad=false;
        requestGroups();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onGroupSelected(SyGroupInfo groupInfo) {
        openGroup(groupInfo);
    }
    private void openGroup(SyGroupInfo item){
        // The host activity must be a BaseActivity, or this cast throws.
        GroupManager.getInstance(getActivity()).joinGroupChat((BaseActivity)getActivity(),item);
    }
}
