/*
 * Screen where a seller fills in, or in modify mode edits, a goods listing: game, small account,
 * qufu text, price, title, description, second password, an optional designated buyer and at least
 * three screenshots. Results come back through CallbackManager by id: onCreate registers the
 * activity so the @CallbackMethad methods can be reached, and onDestroy unregisters it. In modify
 * mode the listing is fetched by goodsId, the fields are prefilled, and each existing picture is
 * loaded into a temp JPEG tracked in originalImageList and copied into imageInfoArrayList. A
 * picked picture goes from onActivityResult through "pressImage" (compression) to "upData" (size
 * check, then add or replace). On submit, checkSubmit validates and copies field text into the
 * public fields, and the values plus the picture URIs go to PublishApi.
 */
package com.drararia.sy233.home.transaction.seller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.GridSpacingItemDecoration;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageCropHelper;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.RegexSpaceReplacer;

import app.util.DensityUtils;
import app.util.Logger;
import app.imageload.AppStorage;
import app.imageload.RequestBuilder;
import app.account.GoodsApi;
import app.account.PublishApi;
import app.swipe.TouchStateListener;
import app.transaction.PictureAdapter;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import imaging.BitmapSampleUtils;
import imaging.UriPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description:   商品信息属性
 */
@ContentView(R.layout.activity_goods_information)
public class GoodsInformationActivity extends BaseActivity implements TouchStateListener {

    /**
     * Filled from focusQufu by checkSubmit, then sent with the listing and passed to the success
     * screen.
     */
    public String qufu = "";
    /**
     * Whole number parsed from the price field; multiplying by 100 gives the unit used by
     * minSalePrice, goodsPrice, minimumConsumption and selfPrice.
     */
    public int price = 0;
    public String title = "";
    public String desc = "";
    public String password = "";
    /**
     * Fee rate read from the "saleFees" cache and shown as a percentage; price * factorge is the
     * fee in hundredths, e.g. price 50 with factorge 5 gives 250.
     */
    public int factorge = 0;
    /**
     * Seller proceeds in hundredths, worked out on each price edit and clamped so it is never
     * negative.
     */
    public int selfPrice = 0;
    /**
     * An empty gameId means no game is chosen yet; the small-account click and checkSubmit both
     * test for that.
     */
    private String smallAccountName = "", smallAccountId = "", gameName = "", gameIcon = "", gameId = "", goodsId, action;

    private Intent toIntent;

    @ViewInject(R.id.select_game_iamge)
    private ImageView selectGameIamge;

    @ViewInject(R.id.game_name)
    private TextView gameTxet;

    @ViewInject(R.id.small_account)
    private TextView smallAccount;

    @ViewInject(R.id.et_input_qufu)
    private EditText focusQufu;

    @ViewInject(R.id.et_input_selling_price)
    private EditText inputSellingPrice;

    @ViewInject(R.id.ll_dis_price)
    private LinearLayout layoutCash;

    @ViewInject(R.id.desc_detail)
    private TextView feeDetail;

    @ViewInject(R.id.get_cash_my)
    private TextView getCashMy;

    @ViewInject(R.id.et_input_title)
    private EditText inputTitle;

    @ViewInject(R.id.et_input_goods_desc)
    private EditText goodsDesc;

    @ViewInject(R.id.et_input_two_password)
    private EditText inputPassword;

    @ViewInject(R.id.recyclerview)
    private CustomRecycler recyclerView;

    @ViewInject(R.id.tv_given_buyer)
    private TextView givenBuyerText;

    @ViewInject(R.id.iv_right_arrow)
    private ImageView rightArrowIcon;

    private GridLayoutManager linearLayoutManager;
    private ArrayList<ImageInfo> imageInfoArrayList; //当前图片列表
    private ArrayList<ImageInfo> originalImageList; //商品原有图片列表
    private ArrayList<Uri> uriArrayList; //提交用的图片Uri列表
    PictureAdapter pictureAdapter;

    private Dialog dialog;

    /**
     * The four request codes tell onActivityResult which picker or list screen returned.
     */
    private final static int SELECT_PHOTO_REQUEST_CODE = 0x118;
    private final static int REPLACE_PHOTO_REQUEST_CODE = 0x119;
    private final static int SELECT_SMALL_REQUEST_CODE = 0x120;
    private final static int SELECT_BUYER_CODE = 0x121;

    private int minimumConsumption; //  手续费 "手续费最低"
    private int minSalePrice; //出售金额下限 (0：均不限制金额)

    private RequestBuilder<Drawable> requestBuilder;
    private GoodsInfo goodsInfo; //商品信息
    /**
     * Comes from the "modify" extra; when true the existing goods are loaded and the game and
     * small-account rows ignore clicks.
     */
    private boolean isModify;
    /**
     * Set by onScrolled before the picker opens, and read by uploadImageRequest when the flag is
     * "1" to pick the entry to replace.
     */
    private int clickedPosition = 0;
    /**
     * Set by the price watcher: false when the field is empty or below minSalePrice, true
     * otherwise; checkSubmit refuses to submit while it is false.
     */
    private boolean priceStatus; //售价格式正确与否
    /**
     * Null means no designated buyer, which sends an empty uid on publish and shows "请选择".
     */
    private UserInfo buyerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets CallbackManager route ids such as "success" and "upData" to the
        // annotated methods here, so it has to come before any request that answers by callback.
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("填写商品信息", "", 1);
        initStateHelper();
        goodsId = getIntent().getStringExtra("goodsId");
        action = getIntent().getStringExtra("action");
        isModify = getIntent().getBooleanExtra("modify", false);
        // initView must run before laodGoodsInfo, because setGoodsInfo uses requestBuilder,
        // pictureAdapter and the image lists that initView creates.
        initView();

        if (isModify) {
            laodGoodsInfo();
        }
    }

    /**
     *  数据初始化
     */
    private void initView() {
        updateBuyerStatus();
        // Expects PublicCache to hold a Map under "saleFees" with integer values for the three
        // keys read below.
        Map map = (Map) PublicCache.getInstance().get("saleFees"); //读取出售费用缓存信息

        minimumConsumption = Integer.valueOf((int) map.get("minimumConsumption"));
        factorge = Integer.valueOf((int) map.get("factorge"));
        minSalePrice = Integer.valueOf((int) map.get("minSalePrice"));

        feeDetail.setText("手续费" + factorge + "%(最低手续费" + NumberFormatter.formatPrice((double) minimumConsumption) + "元)，售出可得");
        // A limit of zero or less means no minimum, so the hint is left empty.
        inputSellingPrice.setHint(minSalePrice <= 0 ? "" : "不低于" + NumberFormatter.formatPrice((double) minSalePrice) + "元");
        // The proceeds panel stays hidden until the price watcher sees non-empty input.
        layoutCash.setVisibility(View.GONE);
        selectGameIamge.setVisibility(View.GONE);
        requestBuilder = ImageLoader.getDefaultRequest(this);

        // These lists are created once and then changed only in place, because the adapter keeps
        // the same imageInfoArrayList reference.
        imageInfoArrayList = new ArrayList<>();
        originalImageList = new ArrayList<>();
        uriArrayList = new ArrayList<>();

        linearLayoutManager = new GridLayoutManager(GoodsInformationActivity.this, 3);
        // Three columns with 5dp spacing between the picture cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dp2px(this, 5.0F), false));
        recyclerView.setLayoutManager(linearLayoutManager);
        // The activity is passed both as context and as TouchStateListener, so drag, delete and
        // pick events from the adapter come back to the listener methods below.
        pictureAdapter = new PictureAdapter(GoodsInformationActivity.this, this, imageInfoArrayList);
        recyclerView.setAdapter(pictureAdapter);

        initInputStyle(); //输入框格式化
    }

    private void laodGoodsInfo() {
        setSpinnerVisible(true);
        // The answer arrives at the "success" or "error" callback ids; the spinner is hidden in
        // loadSuccess.
        GoodsApi.getInstance(this).updateGoods(this, goodsId, "success", "error");
    }

    /**
     * Receives the fetched GoodsInfo and fills the form from it.
     */
    @CallbackMethad(id = "success")
    private void loadSuccess(GoodsInfo goodsInfo) {
        setSpinnerVisible(false);
        setGoodsInfo(goodsInfo);
    }

    private void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
        selectGameIamge.setVisibility(View.VISIBLE);
        requestBuilder.load(goodsInfo.gameIcon).into(selectGameIamge);
        gameTxet.setText(goodsInfo.gameName);
        // Compound drawables are removed from the game and small-account rows, which matches
        // onClick ignoring those rows while isModify is true.
        gameTxet.setCompoundDrawables(null, null, null, null);

        smallAccount.setText(goodsInfo.sonNickname);
        smallAccount.setCompoundDrawables(null, null, null, null);

        focusQufu.setText(goodsInfo.txService);

        // The price is prefilled only when it is a whole multiple of 100, e.g. 2500 becomes "25"
        // while 2550 leaves the field empty; setting the text fires the price watcher, which sets
        // price, priceStatus and selfPrice.
        if (0 == goodsInfo.goodsPrice % 100) {
            inputSellingPrice.setText(goodsInfo.goodsPrice / 100 + "");
        }

        inputTitle.setText(goodsInfo.goodsTitle);

        goodsDesc.setText(goodsInfo.goodsDesc);

        inputPassword.setText(goodsInfo.password);
        // An empty buyerId means the listing has no designated buyer.
        if (TextUtils.isEmpty(goodsInfo.buyerId)) {
            buyerInfo = null;
        } else {
            buyerInfo = new UserInfo();
            buyerInfo.setUid(this.goodsInfo.buyerId);
            buyerInfo.setNickname(this.goodsInfo.buyerNickname);
            buyerInfo.outUserId = this.goodsInfo.buyerOutId;
        }
        updateBuyerStatus();

        // These fields feed checkSubmit, the publish call and the success screen, just as
        // saleSelectedHandle and the small-account result set them when creating a listing.
        gameIcon = goodsInfo.gameIcon;
        gameId = goodsInfo.gameId;
        gameName = goodsInfo.gameName;
        smallAccountId = goodsInfo.sonId;
        smallAccountName = goodsInfo.sonNickname;

        //添加图片
        loadPickedImages(goodsInfo.picPaths);
        // loadPickedImages has just filled originalImageList with entries whose loads are still in
        // progress; putting them at index 0 keeps each entry's index equal to the position its
        // load callback later refreshes.
        imageInfoArrayList.addAll(0, originalImageList);
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * values[0] is an int result code and values[1] the message; for code 512 other listeners get
     * "upDeleteDataCallBack" and this screen closes.
     */
    @CallbackMethad(id = "error")
    private void loadErro(Object... values) {
        showErrorState();
        showToast((String) values[1]);
        if ((int) values[0] == 512) {
            CallbackManager.getInstance().callMethod("upDeleteDataCallBack", true, this);
            finish();
        }
    }

    /**
     * Retries the same fetch after the error state shows.
     */
    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        laodGoodsInfo();
    }

    //输入框限制
    private void initInputStyle() {
        // Caps are 10 characters for qufu, 20 for title and 50 for password; the description and
        // price fields get no filter here.
        setInputLimit(focusQufu, 10);
        setInputLimit(inputTitle, 20);
        setInputLimit(inputPassword, 50);
        setFocusGravity(focusQufu);
        setFocusGravity(inputTitle);
        setFocusGravity(inputSellingPrice);


        /*商品价格输入框*/
        inputSellingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input clears priceStatus and hides the proceeds panel.
                if (!TextUtils.isEmpty(s.toString())) {
                    layoutCash.setVisibility(View.VISIBLE);
                    price = Integer.valueOf(s.toString().trim());

                    //低于出售金额下限
                    if (price * 100 < minSalePrice) {
                        // E.g. with minSalePrice 1000 and price 5, 500 < 1000, so the price is
                        // marked invalid and the allowed range replaces the proceeds text.
                        priceStatus = false;
                        feeDetail.setVisibility(View.GONE);
                        getCashMy.setText("出售金额范围：" + NumberFormatter.formatPrice((double) minSalePrice) + "~99999 元");
                        return;
                    } else {
                        priceStatus = true;
                    }

                    // The fee is the larger of the rate fee and the minimum, e.g. price 100,
                    // factorge 5, minimumConsumption 200 gives max(500, 200) = 500 and selfPrice
                    // 10000 - 500 = 9500; price 2 gives max(10, 200) = 200 and selfPrice 0.
                    int maxFee = price * factorge > minimumConsumption ? price * factorge : minimumConsumption;
                    selfPrice = price * 100 - maxFee > 0 ? price * 100 - maxFee : 0;

                    feeDetail.setVisibility(View.VISIBLE);
                    getCashMy.setText(NumberFormatter.formatPrice((double) selfPrice) + "元");
                } else {
                    priceStatus = false;
                    layoutCash.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 限制EditText输入类型
     *
     * @param view      输入视图
     * @param maxLength 最大长度
     */
    public void setInputLimit(EditText view, int maxLength) {
        // The first filter drops an inserted chunk that equals a single space or whose text is a
        // single newline; returning null keeps any other chunk as typed.
        InputFilter[] inputFilters = new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals(" ") || source.toString().contentEquals("\n"))
                            return "";
                        else
                            return null;
                    }
                },
                new InputFilter.LengthFilter(maxLength)
        };
        // setFilters replaces any filters the view already had.
        view.setFilters(inputFilters);
    }

    /**
     * 输入时的对齐：获得焦点时居左，失去焦点时居右
     *
     * @param editText
     */
    public void setFocusGravity(final EditText editText) {
        // Text is left-aligned while editing and right-aligned otherwise.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText instance = (EditText) v;
                instance.setGravity(hasFocus ? Gravity.LEFT : Gravity.RIGHT);
            }
        });
    }

    /**
     * Handles the game row, small-account row, submit button, buyer row and the buyer clear icon.
     */
    @ViewClick(values = {R.id.ll_select_game, R.id.ll_select_small_account, R.id.tv_submission, R.id.ll_buyer_layout, R.id.iv_right_arrow})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_game: //修改商品不能更改游戏，
                if (!isModify) {
                    toIntent = new Intent(this, SaleSelectGameActivity.class);
                    startActivity(toIntent);
                }
                break;

            case R.id.ll_select_small_account:       //进入选择小号列表
                if (!isModify) {
                    // A game has to be picked first, because the account list is requested for
                    // gameId.
                    if (TextUtils.isEmpty(gameId)) {
                        showToast("请先选择游戏，再选择要卖出的小号");
                        return;
                    }

                    toIntent = new Intent(this, SaleSmallAccountListActivity.class);
                    toIntent.putExtra("SelectId", smallAccountId);
                    toIntent.putExtra("gameId", gameId);
                    startActivityForResult(toIntent, SELECT_SMALL_REQUEST_CODE);
                }
                break;

            case R.id.tv_submission:    //提交商品

                // checkSubmit returns true when a check fails and has already shown its own
                // message.
                if (checkSubmit())
                    return;
                showLoadingDialog("正在提交");
                // Rebuilt from the current picture list on each submit, so a second attempt does
                // not repeat entries.
                uriArrayList.clear();
                for (ImageInfo imageInfo : imageInfoArrayList) {
                    uriArrayList.add(Uri.parse(imageInfo.url));
                }
                // Price is sent times 100; runs of three or more whitespace characters in desc
                // become CRLF, and runs of line breaks, tabs or space-zero in password become a
                // single space.
                PublishApi.getInstance(GoodsInformationActivity.this).publishProduct(this, "uploadSuccess", "uploadError",
                        action, gameId, smallAccountId, smallAccountName, qufu, price * 100, selfPrice, title,
                        new RegexSpaceReplacer(desc.trim()).replaceMatches("\\s{3,}", "\r\n"),
                        password.replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( 0)+)", " "),
                        buyerInfo != null ? buyerInfo.getUid() : "", goodsId, uriArrayList);

                break;

            case R.id.ll_buyer_layout:
                startActivityForResult(new Intent(this, SelectBuyerActivity.class), SELECT_BUYER_CODE);
                break;

            case R.id.iv_right_arrow://  更改指定买家为空
                // Clearing the buyer hands the icon back to its arrow state and makes it
                // unclickable again.
                buyerInfo = null;
                updateBuyerStatus();
                break;
        }
    }

    /**
     * Runs its checks in order and stops at the first failure, returning true when submission must
     * be blocked; as a side effect it copies the qufu, title, desc and password text into the
     * public fields that the publish call reads.
     */
    private boolean checkSubmit() {
        if (TextUtils.isEmpty(gameId)) {
            showToast("请选择游戏");
            return true;
        }

        if (TextUtils.isEmpty(smallAccountId)) {
            showToast("请选择小号");
            return true;
        }

        qufu = focusQufu.getText().toString().trim();
        if (TextUtils.isEmpty(qufu)) {
            showToast("请填写区服信息，没有则填\"无\"");
            return true;
        }

        if (price <= 0) {
            showToast("请填写售价");
            return true;
        }

        title = inputTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请填写标题");
            return true;
        }

        // Titles must be 6 to 20 characters after trimming.
        if (title.length() < 6 || title.length() > 20) {
            showToast("标题字数为6-20个");
            return true;
        }

        desc = goodsDesc.getText().toString().trim();

        // The description is optional, but if present it needs at least 10 characters.
        if (TextUtils.isEmpty(desc) == false && desc.length() < 10) {
            showToast("商品描述字数为10-200个");
            return true;
        }
        password = inputPassword.getText().toString().trim();

        // Fewer than three pictures blocks submission.
        if (imageInfoArrayList.size() < 3) {
            showToast("游戏截图为3~9张");
            return true;
        }

        // loadingState 1 is a failed load or save and 0 is still loading; only entries at 2 can be
        // submitted.
        for (int i = 0; i < imageInfoArrayList.size(); i++) {
            if (imageInfoArrayList.get(i).loadingState == 1) {
                Dialog dialog = DialogUtils.createTipDialog(this, "您的图片格式有错，请替换或者删除后再提交", "", "", "我知道了", true, null);
                dialog.show();
                return true;
            } else if (imageInfoArrayList.get(i).loadingState == 0) {
                Dialog dialog = DialogUtils.createTipDialog(this, "您的图片正在加载，请稍后再提交", "", "", "我知道了", true, null);
                dialog.show();
                return true;
            }
        }

        if (!priceStatus) {
            showToast("售价格式不正确");
            return true;
        }

        // Blocks a resubmit when nothing has changed: every field matches the loaded goods, the
        // two picture lists hold the same urls (ImageInfo.equals compares url), and a designated
        // buyer is set with the same uid.
        if (goodsInfo != null && goodsInfo.gameId.equals(gameId) && goodsInfo.sonId.equals(smallAccountId)
                && goodsInfo.txService.equals(qufu) && goodsInfo.goodsPrice == price * 100 && goodsInfo.goodsTitle.equals(title)
                && goodsInfo.goodsDesc.equals(desc) && goodsInfo.password.equals(password)
                && imageInfoArrayList.containsAll(originalImageList) && originalImageList.containsAll(imageInfoArrayList)
                && buyerInfo != null && goodsInfo.buyerId.equals(buyerInfo.getUid())) {

            showToast("请先修改商品信息再提交");
            return true;

        }

        return false;
    }

    /**
     * 商品上传成功/失败
     */
    @CallbackMethad(id = "uploadSuccess")
    private void uploadSuccess(Object... values) { //成功
        // Passes the submitted values to the success screen, closes this one, and announces
        // "uploadSuccessCallBack" with the action string; buyerInfo may be null here.
        dismissLoadingDialog();
        uriArrayList.clear();
        showToast("提交成功");
        toIntent = new Intent(this, SubmissionAuditorSuccessActivity.class);
        toIntent.putExtra("gameIcon", gameIcon);
        toIntent.putExtra("gameName", gameName);
        toIntent.putExtra("smallAccountName", smallAccountName);
        toIntent.putExtra("qufuContent", qufu);
        toIntent.putExtra("price", price * 100);
        toIntent.putExtra("selfPrice", selfPrice);
        toIntent.putExtra("BuyerInfo",buyerInfo);
        startActivity(toIntent);
        finish();
        CallbackManager.getInstance().callMethod("uploadSuccessCallBack", true, action);
    }

    @CallbackMethad(id = "uploadError")
    private void uploadError(Object... values) { //失败
        dismissLoadingDialog();
        Toast.makeText(this, values[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends callback delivery to this finished activity.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The confirm dialog is built once and reused on each back press; only button index 0
        // really leaves the screen.
        if (dialog == null) { //返回确认
            dialog = DialogUtils.createConfirmDialog(this, "您确定要离开当前页面吗？", true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        GoodsInformationActivity.super.onBackPressed();
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public String getPageTitle() {
        return "填写商品信息";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and screens are ignored.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case SELECT_PHOTO_REQUEST_CODE:   //获取截图Uri
                    if (data == null) {
                        return;
                    }

                    path = UriPathUtils.getPath(this, data.getData());
                    if (new File(path).exists()) {
                        // Flag "0" means the compressed picture is appended and "1" means it
                        // replaces the entry at clickedPosition; the loading dialog shown next is
                        // dismissed in uploadImageRequest.
                        CallbackManager.getInstance().callMethod("pressImage", false, path, "0");
                        showLoadingDialog("图片处理中");
                    }

                    break;

                case REPLACE_PHOTO_REQUEST_CODE: //编辑要更换的图片
                    if (data == null) {
                        return;
                    }
                    path = UriPathUtils.getPath(this, data.getData());
                    if (new File(path).exists()) {
                        CallbackManager.getInstance().callMethod("pressImage", false, path, "1");
                        showLoadingDialog("图片处理中");
                    }
                    break;

                case SELECT_SMALL_REQUEST_CODE:
                    // The small-account list screen returns the chosen name and id as extras.
                    if (data != null) {
                        smallAccountName = data.getStringExtra("smallAccountName");
                        smallAccountId = data.getStringExtra("smallAccountId");
                        smallAccount.setText(smallAccountName);
                        smallAccount.setTextColor(getResources().getColor(R.color.blacktextcolor));
                    }
                    break;
                case SELECT_BUYER_CODE:
                    if (data != null) {
                        // The buyer screen returns a Serializable UserInfo under "BuyerInfo".
                        buyerInfo = (UserInfo) data.getSerializableExtra("BuyerInfo");
                        updateBuyerStatus();
                    }
                    break;
            }

        }
    }

    /**
     * With no buyer the icon is a plain arrow and cannot be clicked; with a buyer it shows the
     * clean icon, and clicking it clears the buyer through onClick.
     */
    private void updateBuyerStatus() {
        if (buyerInfo == null) {
            rightArrowIcon.setClickable(false);
            rightArrowIcon.setImageResource(R.mipmap.right_arrow);
            givenBuyerText.setText("请选择");

        } else {
            rightArrowIcon.setClickable(true);
            rightArrowIcon.setImageResource(R.mipmap.clean);
            givenBuyerText.setText(buyerInfo.getNickname() + " (ID：" + buyerInfo.outUserId + ")");
        }
    }

    /**
     * Called by id when a game is picked on the selection screen, which is started without a
     * result request.
     */
    @CallbackMethad(id = "saleSelectedGame")
    private void saleSelectedHandle(GameInfo gameInfo) { //选中游戏

        // Picking a different game resets the small account, because the account belongs to the
        // old game; picking the same game keeps it.
        if (!gameInfo.gameId.equals(gameId)) {
            smallAccountName = "";//选择不同的游戏时，清空之前选择的小号
            smallAccountId = "";
            smallAccount.setText("请选择小号");
            smallAccount.setTextColor(getResources().getColor(R.color.graytextcolor));
        }

        gameName = gameInfo.gameName;
        gameIcon = gameInfo.gameIcon;
        gameId = gameInfo.gameId;

        requestBuilder.load(gameIcon).into(selectGameIamge);
        selectGameIamge.setVisibility(View.VISIBLE);
        gameTxet.setText(gameName);
        gameTxet.setTextColor(getResources().getColor(R.color.blacktextcolor));

    }

    /**
     * 生成一个图片uri
     *
     * @param context
     * @return
     */
    public Uri buildImageUri(Context context, int position) {
        // The file name adds position to the current milliseconds, e.g. 1000 and position 2 give
        // net_1002_Image.jpg, so names made in one loop differ.
        File directory = AppStorage.getTempDir(context);
        String filename = String.format("net_%d_Image.jpg", System.currentTimeMillis() + position);
        return Uri.fromFile(directory).buildUpon().appendPath(filename).build();
    }

    /**
     * 图片加载目标，记录图片的保存路径和在列表中的位置
     */
    class ImageLoadTarget extends SimpleTarget<Bitmap> {
        /**
         * Holds the local save path and list index that the anonymous subclass in loadPickedImages
         * uses; the base callbacks here do nothing of their own.
         */
        public String url;
        public int position;

        public ImageLoadTarget(String url, int position) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        }

        @Override
        public void onLoadFailed(@Nullable Drawable placeholder) {
            super.onLoadFailed(placeholder);
        }
    }


    /**
     * 加载页面传递过来的图片地址
     *
     * @param strings
     */
    public void loadPickedImages(List<String> strings) {
        // For each remote path, an ImageInfo gets a new temp-file path in state 0 and a load is
        // started; a loaded bitmap saved to that path moves it to 2, a failed save or load moves
        // it to 1, and item i is refreshed. An empty list adds nothing.
        RequestBuilder<Bitmap> bitmapRequestBuilder = ImageLoader.getBitmapRequest(this);
        for (int i = 0; i < strings.size(); i++) {
            final ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = buildImageUri(this, i).getPath();
            imageInfo.loadingState = 0;

            ImageLoadTarget imageLoadTarget = new ImageLoadTarget(imageInfo.url, i) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (saveBitmap(url, resource)) {
                        imageInfo.loadingState = 2;
                    } else {
                        imageInfo.loadingState = 1;
                    }
                    imageInfo.position = position;
                    pictureAdapter.notifyItemChanged(position);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                    imageInfo.loadingState = 1;
                    imageInfo.position = position;
                    pictureAdapter.notifyItemChanged(position);
                }
            };
            synchronized (this) {
                bitmapRequestBuilder.load(strings.get(i)).into(imageLoadTarget);
                originalImageList.add(imageInfo);
            }
        }
    }

    /**
     * 保存bitmap到文件
     *
     * @param filename
     * @param bitmap
     * @return
     */
    public boolean saveBitmap(String filename, Bitmap bitmap) {
        // Any old file at the path is deleted, then the bitmap is written as quality-100 JPEG;
        // true on success, false when writing throws.
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            Logger.debug("已经保存" + filename);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 压缩后的图片的路径
     *
     * @param image
     */
    @CallbackMethad(id = "pressImage")
    private void pressImageCallback(Object... image) {
        //压缩，并发送数据处理
        String compressPath = compressImage(this, (String) image[0]);
        // image[0] is the picked file path and image[1] the add/replace flag, forwarded unchanged
        // with the compressed path to "upData".
        CallbackManager.getInstance().callMethod("upData", true, compressPath, (String) image[1]);
    }

    /**
     * 后台任务执行完图片的相关处理后的 本地路径
     *
     * @param values 0：压缩后的本地路径；1："1"为替换当前选中的图片，否则为添加
     */
    @CallbackMethad(id = "upData")
    private void uploadImageRequest(Object... values) {
        // An empty path means compressImage failed to decode or write the picture.
        if (TextUtils.isEmpty((String) (values[0]))) {
            showToast("图片异常");
        } else {
            File file = new File((String) (values[0]));
            // The limit is 3 * 1024 * 1024 = 3145728 bytes; a larger file is refused with a toast.
            if (file.length() > 3 * 1024 * 1024) {
                showToast("图片太大了，请选择小点图片");
            } else {
                ImageInfo replaceImageInfo = new ImageInfo();
                replaceImageInfo.url = (String) values[0];
                // A compressed local file is ready at once, so it goes straight to state 2.
                replaceImageInfo.loadingState = 2;
                if ("1".equals((String) values[1])) {
                    replaceImageInfo.position = clickedPosition;
                    imageInfoArrayList.set(clickedPosition, replaceImageInfo);
                } else {
                    replaceImageInfo.position = imageInfoArrayList.size() + 1;
                    imageInfoArrayList.add(replaceImageInfo);
                }
            }
        }
        // The loading dialog from onActivityResult is closed and the list refreshed on every
        // outcome.
        dismissLoadingDialog();
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * 压缩截取图片到 width<=480,height<=800手机屏幕分辨率
     *
     * @param oldImagePath
     * @return
     */
    public String compressImage(Context context, String oldImagePath) {

        // 创建对应的缓存文件路径，用于保存压缩后的图片
        String outPath = ImageCropHelper.createCompressUri(context).getPath();

        // The output path is created up front but only used when the source is at least 300K.
        File newFlie = new File(outPath);

        String path = "";

        File file = new File(oldImagePath);
        // 300 * 1024 = 307200 bytes; a smaller source path is returned as is and never rewritten.
        if (file.length() < 300 * 1024) { // 小于300K的图片不压缩直接返回
            return file.getPath();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // The bounds-only decode fills in the image size without allocating pixels, which
        // calculateInSampleSize needs to choose a factor for 480 by 800.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldImagePath, options);

        int inSampleSize = BitmapSampleUtils.calculateInSampleSize(options, 480, 800);

        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(oldImagePath, options);
        // A file that cannot be decoded yields an empty path, which uploadImageRequest reports as
        // a bad picture.
        if (bitmap == null) {
            return "";
        }
        try {
            FileOutputStream fos = new FileOutputStream(newFlie);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // From API 19 a scan request for the single file is broadcast; older versions broadcast
        // ACTION_MEDIA_MOUNTED instead.
        if (Build.VERSION.SDK_INT >= 19) {
            // 通过广播刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(newFlie));
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + newFlie.getAbsoluteFile())));
        }
        path = newFlie.getPath();
        return path;
    }

    /**
     * 开始拖动时通知适配器
     *
     * @param t
     */
    @Override
    public void onViewHolderTouched(RecyclerView.ViewHolder t) {
        // A touched cell turns on dragging in the adapter.
        pictureAdapter.setDragEnabled(true, recyclerView);
    }

    /**
     * 删除指定位置的图片
     *
     * @param position
     */
    @Override
    public void setTouchState(int position) {
        // The adapter calls this to delete the picture at position; removing it from the shared
        // list and then notifying keeps the adapter in step.
        imageInfoArrayList.remove(position);
        pictureAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onStateChanged(int touchState) {

    }

    @Override
    public void onDragStart() {

    }

    /**
     * 选择图片并添加到列表
     */
    @Override
    public void onDragEnd() {
        // Opens a picker for any image type; its result arrives with SELECT_PHOTO_REQUEST_CODE and
        // the picture is appended.
        Intent toSelectPhoto = new Intent();
        /* 开启Pictures画面Type设定为image */
        toSelectPhoto.setType("image/*");
        toSelectPhoto.setAction(Intent.ACTION_GET_CONTENT);
        toSelectPhoto.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(toSelectPhoto, SELECT_PHOTO_REQUEST_CODE);

    }

    /**
     * 选择图片替换指定位置的图片
     *
     * @param position
     */
    @Override
    public void onScrolled(int position) {
        // The position is stored before the picker opens, since the replacement arrives later
        // through the "upData" callback.
        clickedPosition = position;
        Intent toSelectPhoto = new Intent();
        toSelectPhoto.setType("image/*");
        toSelectPhoto.setAction(Intent.ACTION_GET_CONTENT);
        toSelectPhoto.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(toSelectPhoto, REPLACE_PHOTO_REQUEST_CODE);
    }

    /**
     * 关于pictureAdapter中图片的信息
     */
    public class ImageInfo {
        /**
         * url is a local file path; loadingState is 0 loading, 1 failed, 2 ready; equals compares
         * url only, which checkSubmit relies on when comparing the current and original lists.
         */
        public String url = "";
        public int loadingState;
        public int position = -1;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return url.equals(imageInfo.url);
        }

        @Override
        public String toString() {
            return "ImageInfo{" +
                    "url='" + url + '\'' +
                    ", loadingState=" + loadingState +
                    ", position=" + position +
                    '}';
        }
    }


}
