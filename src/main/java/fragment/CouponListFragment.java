/*
 * Lists the player's coupons of one state in a ListView and reports how many were loaded.
 * onCreateView registers the fragment with CallbackManager under a tag built from the position,
 * then asks PayController for the coupons. The answer comes back to the couponsLoaded or
 * couponsError method, and onDestroyView unregisters the tag. The coupon list is owned here and
 * shared with the adapter, so it is refilled in place.
 */
package fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import java.util.ArrayList;
import java.util.List;

import adapter.CouponAdapter;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import util.ResourceUtil;

/**
 * One page of the coupon dialog: the player's coupons of a state (0 unused, 1 used, 2 expired,
 * the position of the page), with their number reported to the listener for the tab title.
 */
public class CouponListFragment extends Fragment {

    public interface OnCountListener {
        void onCountLoaded(int position, int size);
    }

    private static final int PAGE_SIZE = 100;
    /**
     * Set by newInstance and also stored in the arguments, because a fragment the system recreates
     * loses its fields but keeps its arguments.
     */
    private int position;
    private OnCountListener countListener;
    private final List<CouponModel> coupons = new ArrayList<>();
    private CouponAdapter adapter;
    private TextView emptyView;

    public static CouponListFragment newInstance(int position, OnCountListener listener) {
        CouponListFragment fragment = new CouponListFragment();
        fragment.position = position;
        fragment.countListener = listener;
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position", position);
        }
        // After recreation the listener field is null, so it is taken from the parent fragment or
        // else the activity, whichever implements OnCountListener. If neither does, it stays null
        // and no count is reported.
        if (countListener == null) {
            if (getParentFragment() instanceof OnCountListener) {
                countListener = (OnCountListener) getParentFragment();
            } else if (getActivity() instanceof OnCountListener) {
                countListener = (OnCountListener) getActivity();
            }
        }
    }

    private String tag() {
        // For example, position 1 gives "CouponList1". The same string is both the registration
        // key and the request's tag, so pages of different positions use separate keys.
        return "CouponList" + position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233dialog_coupon_list"), container, false);
        ListView listView = (ListView) view.findViewById(ResourceUtil.getId(getActivity(), "sy233list_view"));
        emptyView = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "sy233tv_alert"));
        adapter = new CouponAdapter(getActivity(), coupons, position);
        listView.setAdapter(adapter);
        // The empty view shows whenever the list is empty, which includes the time before the
        // reply and the failure text set by onError.
        listView.setEmptyView(emptyView);
        CallbackManager.getInstance().register(tag(), this);
        PayController.getInstance(getActivity()).queryCoupons(tag(), position, 0, PAGE_SIZE, 1, "couponsLoaded", "couponsError");
        return view;
    }

    @CallbackMethad(id = "couponsLoaded")
    private void onLoaded(CouponParser parser) {
        coupons.clear();
        if (parser.couponList != null) {
            coupons.addAll(parser.couponList);
        }
        adapter.notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountLoaded(position, coupons.size());
        }
    }

    @CallbackMethad(id = "couponsError")
    private void onError(Object... args) {
        // The empty view's text becomes the second value the error callback is invoked with.
        emptyView.setText(String.valueOf(args[1]));
    }

    @Override
    public void onDestroyView() {
        CallbackManager.getInstance().unregister(tag());
        super.onDestroyView();
    }
}
