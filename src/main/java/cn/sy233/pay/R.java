package cn.sy233.pay;

public final class R {

	public static final class anim {
		public static final int sy233loading_animation=0x7f010027;
		public static final int sy233pop_in_anim=0x7f010028;
		public static final int sy233pop_out_anim=0x7f010029;
		public static final int sy233pop_trans_in_anim=0x7f01002a;
		public static final int sy233pop_trans_out_anim=0x7f01002b;
	}
	public static final class attr {
		public static final int pstsDividerColor=0x7f0401a7;
		// 垂直分隔线距离上下的间距
		public static final int pstsDividerPadding=0x7f0401a8;
		public static final int pstsIndicatorColor=0x7f0401a9;
		public static final int pstsIndicatorHeight=0x7f0401aa;
		public static final int pstsScrollOffset=0x7f0401ab;
		public static final int pstsShouldExpand=0x7f0401ac;
		// 标签的背景
		public static final int pstsTabBackground=0x7f0401ad;
		public static final int pstsTabPaddingLeftRight=0x7f0401ae;
		public static final int pstsTextAllCaps=0x7f0401af;
		public static final int pstsUnderlineColor=0x7f0401b0;
		public static final int pstsUnderlineHeight=0x7f0401b1;
		public static final int view_empty=0x7f0402a1;
		public static final int view_error=0x7f0402a2;
		public static final int view_loading=0x7f0402a3;
	}
	public static final class color {
		// 透明
		public static final int sy233alpha_bg=0x7f0600e8;
		public static final int sy233background_tab_pressed=0x7f0600e9;
		// 全局背景颜色
		public static final int sy233bg=0x7f0600ea;
		public static final int sy233black=0x7f0600eb;
		public static final int sy233blacktextcolor=0x7f0600ec;
		public static final int sy233blance_color=0x7f0600ed;
		public static final int sy233bt_enable=0x7f0600ee;
		public static final int sy233bt_sure_bg=0x7f0600ef;
		public static final int sy233colorAccent=0x7f0600f0;
		public static final int sy233colorPrimary=0x7f0600f1;
		public static final int sy233colorPrimaryDark=0x7f0600f2;
		public static final int sy233coupon_disable_color=0x7f0600f3;
		public static final int sy233defualt_select=0x7f0600f4;
		public static final int sy233dimgray=0x7f0600f5;
		public static final int sy233discount_color=0x7f0600f6;
		public static final int sy233gift_time_color=0x7f0600f7;
		public static final int sy233graytextcolor=0x7f0600f8;
		public static final int sy233grey=0x7f0600f9;
		public static final int sy233hintextcolor=0x7f0600fa;
		public static final int sy233lighter_gray=0x7f0600fb;
		public static final int sy233line=0x7f0600fc;
		public static final int sy233purple=0x7f0600fd;
		public static final int sy233title_bd=0x7f0600fe;
		public static final int sy233white=0x7f0600ff;
	}
	public static final class drawable {
		public static final int float_round_bg=0x7f0800f7;
		public static final int red_dot=0x7f0801da;
		public static final int sy233background_tab=0x7f080222;
		public static final int sy233bt_detail_down_bg=0x7f080223;
		public static final int sy233bt_gift_bg=0x7f080224;
		public static final int sy233bt_register_bg=0x7f080225;
		public static final int sy233cb_select_bg=0x7f080226;
		public static final int sy233charge_info_bg=0x7f080227;
		public static final int sy233coupon_type=0x7f080228;
		public static final int sy233coupon_type_disable=0x7f080229;
		public static final int sy233default_select_bg=0x7f08022a;
		public static final int sy233dialog_bg=0x7f08022b;
		public static final int sy233gift_code_bg=0x7f08022c;
		public static final int sy233input_bord_bg=0x7f08022d;
		public static final int sy233ll_pay_pwd_bg=0x7f08022e;
		public static final int sy233loading_bg=0x7f08022f;
		public static final int sy233no_select_coupon_bg=0x7f080230;
		public static final int sy233pay_select_bg=0x7f080231;
		public static final int sy233popup_acc_history_bg=0x7f080232;
		public static final int sy233popup_bg=0x7f080233;
		public static final int sy233popup_bottom_bg=0x7f080234;
		public static final int sy233popup_bottom_left_bg=0x7f080235;
		public static final int sy233popup_top_bg=0x7f080236;
		public static final int sy233progressstyle=0x7f080237;
		public static final int sy233pwd_hide_bg=0x7f080238;
		public static final int sy233red_dot=0x7f080239;
		public static final int sy233round_bg=0x7f08023a;
		public static final int sy233scode_bg=0x7f08023b;
		public static final int sy233show_history_bg=0x7f08023c;
		public static final int sy233sub_account_add_bg=0x7f08023d;
		public static final int sy233sub_account_select=0x7f08023e;
		public static final int sy233switch_bg=0x7f08023f;
		public static final int sy233tip_coupon_bg=0x7f080240;
		public static final int sy233wx_unselect_bg=0x7f080241;
		public static final int sy233wxselect_bg=0x7f080242;
	}
	public static final class id {
		public static final int about=0x7f090017;
		public static final int appIcon=0x7f090054;
		public static final int avatar=0x7f090064;
		public static final int back=0x7f090066;
		public static final int bt_bind_phone=0x7f090086;
		public static final int bt_cancel=0x7f090087;
		public static final int bt_clean_pwd=0x7f090088;
		public static final int bt_commit=0x7f090089;
		public static final int bt_first_game=0x7f09008d;
		public static final int bt_forget_pwd=0x7f09008f;
		public static final int bt_login=0x7f090095;
		public static final int bt_logout=0x7f090096;
		public static final int bt_msgcode=0x7f090098;
		public static final int bt_ok=0x7f090099;
		public static final int bt_qq_login=0x7f09009d;
		public static final int bt_record=0x7f09009f;
		public static final int bt_regster=0x7f0900a0;
		public static final int bt_regster_by_username=0x7f0900a1;
		public static final int bt_switch_login=0x7f0900a5;
		public static final int close=0x7f09012d;
		public static final int description=0x7f090169;
		public static final int dialog_view=0x7f090174;
		// 再次输入密码
		public static final int ed_again_pwd=0x7f09018b;
		public static final int ed_msgcode=0x7f09018e;
		public static final int ed_new_pwd=0x7f09018f;
		public static final int ed_old_pwd=0x7f090190;
		public static final int ed_phone=0x7f090191;
		// 密码
		public static final int ed_pwd=0x7f090192;
		// 用户名
		public static final int ed_username=0x7f090196;
		public static final int error_refresh=0x7f09019e;
		public static final int et_name=0x7f0901b3;
		public static final int fl_bg=0x7f0901d8;
		public static final int gv_sub_account=0x7f09023e;
		public static final int header_arrow=0x7f090244;
		public static final int header_progress=0x7f090245;
		public static final int header_tv=0x7f090246;
		public static final int ib_acco_history=0x7f09024f;
		public static final int ib_again_pwd_show=0x7f090250;
		public static final int ib_clean=0x7f090251;
		// 清楚用户名
		public static final int ib_clean_username=0x7f090252;
		public static final int ib_new_pwd_show=0x7f090254;
		public static final int ib_old_pwd_show=0x7f090255;
		public static final int ib_phone_clean=0x7f090256;
		// 隐藏显示密码
		public static final int ib_pwd_show=0x7f090257;
		public static final int img=0x7f09026c;
		public static final int iv_account_state=0x7f090285;
		public static final int iv_external_pay_Image=0x7f0902bf;
		public static final int iv_state=0x7f090329;
		public static final int ll_add=0x7f090388;
		public static final int ll_balance_pay=0x7f090393;
		public static final int ll_discount_deduction=0x7f0903b4;
		public static final int ll_external_pay=0x7f0903bb;
		public static final int ll_game_order=0x7f0903cb;
		public static final int ll_order_detail=0x7f09040e;
		public static final int ll_pay_type=0x7f090415;
		public static final int ll_platform_deduction=0x7f090419;
		public static final int ll_private_money=0x7f09041f;
		public static final int ll_transacion_content_detail=0x7f090458;
		public static final int ll_transaction_desc=0x7f090459;
		public static final int ll_transaction_order=0x7f09045a;
		public static final int logo=0x7f09047b;
		public static final int lv_acco_history=0x7f09047e;
		public static final int notificationLayout=0x7f0904cf;
		public static final int pagertab_strip=0x7f0904f2;
		public static final int pb_progress=0x7f0904f9;
		public static final int popu_contentview=0x7f090520;
		public static final int progress_bar=0x7f09052a;
		public static final int progress_bar_frame=0x7f09052b;
		public static final int progress_text=0x7f09052e;
		public static final int recycler=0x7f090548;
		public static final int sy233_bt_cancel=0x7f090641;
		public static final int sy233_ll_btlayout=0x7f090642;
		public static final int sy233_tv_after_discount_price=0x7f090643;
		public static final int sy233_tv_discount=0x7f090644;
		public static final int sy233_tv_other_discount=0x7f090645;
		public static final int sy233bt_add=0x7f090646;
		public static final int sy233bt_bind_phone=0x7f090647;
		public static final int sy233bt_bind_username=0x7f090648;
		public static final int sy233bt_bindqq=0x7f090649;
		public static final int sy233bt_copy=0x7f09064a;
		public static final int sy233bt_copy_id=0x7f09064b;
		public static final int sy233bt_logout=0x7f09064c;
		public static final int sy233bt_ok=0x7f09064d;
		public static final int sy233bt_pay=0x7f09064e;
		public static final int sy233bt_receive=0x7f09064f;
		public static final int sy233bt_son_manager=0x7f090650;
		public static final int sy233bt_stop=0x7f090651;
		public static final int sy233bt_sub=0x7f090652;
		public static final int sy233cb_balance=0x7f090653;
		public static final int sy233cb_platform=0x7f090654;
		public static final int sy233cb_private_money=0x7f090655;
		public static final int sy233cb_select_coupon=0x7f090656;
		public static final int sy233iv_alipay=0x7f090657;
		// 微信
		public static final int sy233iv_wxpay=0x7f090658;
		public static final int sy233line=0x7f090659;
		public static final int sy233list_view=0x7f09065a;
		public static final int sy233ll_balance=0x7f09065b;
		public static final int sy233ll_c_server=0x7f09065c;
		public static final int sy233ll_clause=0x7f09065d;
		public static final int sy233ll_coupon=0x7f09065e;
		public static final int sy233ll_login_pwd=0x7f09065f;
		public static final int sy233ll_menu_layout=0x7f090660;
		public static final int sy233ll_other_balance=0x7f090661;
		public static final int sy233ll_pay_pwd=0x7f090662;
		public static final int sy233ll_platform=0x7f090663;
		public static final int sy233ll_private_money=0x7f090664;
		public static final int sy233ll_pwd_layout=0x7f090665;
		public static final int sy233ll_thrid_pay=0x7f090666;
		public static final int sy233logo=0x7f090667;
		public static final int sy233progress=0x7f090668;
		public static final int sy233refresh_layout=0x7f090669;
		public static final int sy233rl_again_pwd_layout=0x7f09066a;
		public static final int sy233rl_giftlayout=0x7f09066b;
		public static final int sy233rl_header=0x7f09066c;
		public static final int sy233rl_new_pwd_layout=0x7f09066d;
		public static final int sy233rl_pwd_layout=0x7f09066e;
		public static final int sy233title=0x7f09066f;
		public static final int sy233tv_alert=0x7f090670;
		public static final int sy233tv_balance=0x7f090671;
		public static final int sy233tv_cash=0x7f090672;
		public static final int sy233tv_count=0x7f090673;
		public static final int sy233tv_coupon=0x7f090674;
		public static final int sy233tv_coupon_count=0x7f090675;
		public static final int sy233tv_expire_date=0x7f090676;
		public static final int sy233tv_function=0x7f090677;
		public static final int sy233tv_game_limit=0x7f090678;
		public static final int sy233tv_gift_code=0x7f090679;
		public static final int sy233tv_gift_content=0x7f09067a;
		public static final int sy233tv_gift_summary=0x7f09067b;
		public static final int sy233tv_item_price=0x7f09067c;
		public static final int sy233tv_need_price=0x7f09067d;
		public static final int sy233tv_nickname=0x7f09067e;
		public static final int sy233tv_phone=0x7f09067f;
		public static final int sy233tv_platform=0x7f090680;
		public static final int sy233tv_price_limit=0x7f090681;
		public static final int sy233tv_private_money=0x7f090682;
		public static final int sy233tv_progress=0x7f090683;
		public static final int sy233tv_qq=0x7f090684;
		public static final int sy233tv_remain_balance=0x7f090685;
		public static final int sy233tv_remain_platform=0x7f090686;
		public static final int sy233tv_remain_private_money=0x7f090687;
		public static final int sy233tv_scope=0x7f090688;
		public static final int sy233tv_select_coupon=0x7f090689;
		public static final int sy233tv_son_nickname=0x7f09068a;
		public static final int sy233tv_speed=0x7f09068b;
		public static final int sy233tv_temp1=0x7f09068c;
		public static final int sy233tv_title=0x7f09068d;
		public static final int sy233tv_type=0x7f09068e;
		// 用户id
		public static final int sy233tv_userid=0x7f09068f;
		public static final int sy233tv_username=0x7f090690;
		// 暂时的
		public static final int temp=0x7f0906a0;
		public static final int temp1=0x7f0906a1;
		public static final int temp2=0x7f0906a2;
		public static final int temp3=0x7f0906a3;
		public static final int temp4=0x7f0906a4;
		public static final int time_remaining=0x7f0906b2;
		public static final int tipTextView=0x7f0906b5;
		public static final int tiptitle=0x7f0906b7;
		public static final int title=0x7f0906b8;
		public static final int tv_about=0x7f0906e0;
		public static final int tv_about_private=0x7f0906e1;
		public static final int tv_agreement=0x7f0906ec;
		public static final int tv_amount=0x7f0906f9;
		public static final int tv_balance_money=0x7f090706;
		public static final int tv_bind_alert=0x7f090709;
		public static final int tv_charge=0x7f090716;
		public static final int tv_discount_money=0x7f090763;
		public static final int tv_external_money=0x7f090775;
		public static final int tv_external_pay_type=0x7f090776;
		public static final int tv_forget_pwd=0x7f090785;
		public static final int tv_game_name=0x7f090797;
		public static final int tv_game_order_number=0x7f09079c;
		public static final int tv_name=0x7f090828;
		public static final int tv_order_money=0x7f090841;
		public static final int tv_original_price=0x7f090849;
		public static final int tv_pay_type=0x7f090853;
		public static final int tv_platform_money=0x7f09085c;
		public static final int tv_pmoney=0x7f09085e;
		public static final int tv_private_money=0x7f09086a;
		public static final int tv_private_name=0x7f09086b;
		public static final int tv_prop_discount=0x7f09086f;
		public static final int tv_prop_name=0x7f090870;
		public static final int tv_prop_number=0x7f090871;
		public static final int tv_transaction_desc_content=0x7f0908f7;
		public static final int tv_transaction_order_number=0x7f0908f9;
		public static final int tv_transaction_time=0x7f0908fa;
		public static final int tv_transaction_type=0x7f0908fc;
		public static final int tv_username=0x7f09090d;
		public static final int tv_username_anim=0x7f09090e;
		public static final int tv_username_anim2=0x7f09090f;
		public static final int tv_vmoney=0x7f090916;
		public static final int viewpager=0x7f09094a;
		public static final int webview=0x7f090952;
	}
	public static final class layout {
		public static final int activity_test=0x7f0b00b0;
		public static final int activity_test2=0x7f0b00b1;
		// popupwindow 布局
		public static final int popu_ucenter_header=0x7f0b0229;
		public static final int status_bar_ongoing_event_progress_bar=0x7f0b023d;
		public static final int sy233activity_account_securityr=0x7f0b0240;
		public static final int sy233activity_create_subaccount=0x7f0b0241;
		// 公共头布局
		public static final int sy233activity_header=0x7f0b0242;
		public static final int sy233activity_login=0x7f0b0243;
		public static final int sy233activity_msg_code=0x7f0b0244;
		public static final int sy233activity_prepare_login=0x7f0b0245;
		public static final int sy233activity_sub_account=0x7f0b0246;
		public static final int sy233coupon_popu=0x7f0b0247;
		public static final int sy233custom_dialog=0x7f0b0248;
		public static final int sy233dialog_coupon_list=0x7f0b0249;
		public static final int sy233dialog_operator=0x7f0b024a;
		public static final int sy233dialog_other_balance=0x7f0b024b;
		public static final int sy233dialog_pwd=0x7f0b024c;
		public static final int sy233dialog_select_coupon=0x7f0b024d;
		public static final int sy233dialog_speed=0x7f0b024e;
		public static final int sy233game_charge_horizontal=0x7f0b024f;
		public static final int sy233game_charge_vertical=0x7f0b0250;
		public static final int sy233gift_detail_popu=0x7f0b0251;
		public static final int sy233input_by_phone=0x7f0b0252;
		public static final int sy233input_by_pwd=0x7f0b0253;
		public static final int sy233input_by_username=0x7f0b0254;
		public static final int sy233item_coupon=0x7f0b0255;
		public static final int sy233item_gift=0x7f0b0256;
		public static final int sy233item_menu=0x7f0b0257;
		public static final int sy233item_name_info=0x7f0b0258;
		public static final int sy233item_price_info=0x7f0b0259;
		public static final int sy233item_subaccount=0x7f0b025a;
		public static final int sy233layout_empty=0x7f0b025b;
		public static final int sy233layout_error=0x7f0b025c;
		public static final int sy233layout_footer=0x7f0b025d;
		public static final int sy233layout_header=0x7f0b025e;
		public static final int sy233layout_loading=0x7f0b025f;
		public static final int sy233loading_dialog=0x7f0b0260;
		// 进度条布局
		public static final int sy233progressbar=0x7f0b0261;
		public static final int sy233transcation_detail_dialog=0x7f0b0262;
		public static final int sy233upgrade_dialog=0x7f0b0263;
		public static final int sy233user_center_popu=0x7f0b0264;
		public static final int sy233wallet_popu=0x7f0b0265;
	}
	public static final class mipmap {
		public static final int change_account=0x7f0d0019;
		public static final int floating_button=0x7f0d00c3;
		public static final int hidefloating=0x7f0d00dc;
		public static final int hidefloating_sele=0x7f0d00dd;
		public static final int sdk_desktop=0x7f0d0168;
		public static final int sdk_exit=0x7f0d0169;
		public static final int sdk_gift=0x7f0d016a;
		public static final int sy233_add=0x7f0d0181;
		public static final int sy233_balance=0x7f0d0182;
		public static final int sy233_delete=0x7f0d0183;
		public static final int sy233_gift=0x7f0d0184;
		public static final int sy233_information=0x7f0d0185;
		public static final int sy233_pause=0x7f0d0186;
		public static final int sy233_pmoney=0x7f0d0187;
		public static final int sy233_private_money=0x7f0d0188;
		public static final int sy233_record=0x7f0d0189;
		public static final int sy233_setting=0x7f0d018a;
		public static final int sy233_small_pmoney=0x7f0d018b;
		public static final int sy233_small_private=0x7f0d018c;
		public static final int sy233_start=0x7f0d018d;
		public static final int sy233_sub=0x7f0d018e;
		public static final int sy233_ucenter_logo=0x7f0d018f;
		public static final int sy233about=0x7f0d0190;
		// 添加按钮
		public static final int sy233add=0x7f0d0191;
		public static final int sy233alipay=0x7f0d0192;
		public static final int sy233alipay_gray=0x7f0d0193;
		public static final int sy233arrow=0x7f0d0194;
		public static final int sy233back=0x7f0d0195;
		public static final int sy233buy_account=0x7f0d0196;
		// 客服
		public static final int sy233c_server=0x7f0d0197;
		public static final int sy233checkmark=0x7f0d0198;
		public static final int sy233clean=0x7f0d0199;
		public static final int sy233close=0x7f0d019a;
		public static final int sy233closearrow=0x7f0d019b;
		// 不可用
		public static final int sy233coupon_left_disable=0x7f0d019c;
		public static final int sy233coupon_left_enable=0x7f0d019d;
		public static final int sy233coupon_right_disable=0x7f0d019e;
		public static final int sy233default_icon=0x7f0d019f;
		public static final int sy233delete=0x7f0d01a0;
		public static final int sy233disable=0x7f0d01a1;
		public static final int sy233expand=0x7f0d01a2;
		// 优惠券过期背景
		public static final int sy233expiredate=0x7f0d01a3;
		// 隐藏悬浮窗
		public static final int sy233hidefloating=0x7f0d01a4;
		public static final int sy233hidefloating_sele=0x7f0d01a5;
		public static final int sy233ic_arrow_down=0x7f0d01a6;
		public static final int sy233ic_coupon=0x7f0d01a7;
		public static final int sy233ic_nowifi=0x7f0d01a8;
		// 提示图片
		public static final int sy233ic_warn=0x7f0d01a9;
		public static final int sy233left_account=0x7f0d01aa;
		// 绑定qq
		public static final int sy233left_bindqq=0x7f0d01ab;
		public static final int sy233left_center_account=0x7f0d01ac;
		public static final int sy233left_faststart=0x7f0d01ad;
		public static final int sy233left_nickname=0x7f0d01ae;
		public static final int sy233left_pay_pwd=0x7f0d01af;
		public static final int sy233left_pwd=0x7f0d01b0;
		// QQ
		public static final int sy233left_qq=0x7f0d01b1;
		// 帐号安全保护
		public static final int sy233left_security=0x7f0d01b2;
		public static final int sy233left_sub=0x7f0d01b3;
		public static final int sy233left_uid=0x7f0d01b4;
		public static final int sy233loginlogo=0x7f0d01b5;
		public static final int sy233no=0x7f0d01b6;
		public static final int sy233off=0x7f0d01b7;
		public static final int sy233phone=0x7f0d01b8;
		// app loading
		public static final int sy233publicloading=0x7f0d01b9;
		// pwdhide
		public static final int sy233pwd_hide=0x7f0d01ba;
		// pwdshow
		public static final int sy233pwd_show=0x7f0d01bb;
		// 选中
		public static final int sy233selected=0x7f0d01bc;
		public static final int sy233selling=0x7f0d01bd;
		// 没有选择
		public static final int sy233un_selected=0x7f0d01be;
		public static final int sy233used_tip=0x7f0d01bf;
		// 验证按钮
		public static final int sy233verify=0x7f0d01c0;
		public static final int sy233verify_error=0x7f0d01c1;
		// 我的钱包
		public static final int sy233wallet=0x7f0d01c2;
		public static final int sy233wx=0x7f0d01c3;
		public static final int sy233wx_gray=0x7f0d01c4;
		public static final int sy_r_arrow=0x7f0d01c5;
	}
	public static final class string {
		public static final int app_name=0x7f0f003b;
		public static final int sy233alert_input_verify_code=0x7f0f01d8;
		public static final int sy233alert_phone=0x7f0f01d9;
		public static final int sy233alert_pwd=0x7f0f01da;
		public static final int sy233alert_two_pwd=0x7f0f01db;
		public static final int sy233bind_alert=0x7f0f01dc;
		public static final int sy233bind_phone=0x7f0f01dd;
		public static final int sy233binding=0x7f0f01de;
		public static final int sy233channel=0x7f0f01df;
		public static final int sy233check_network=0x7f0f01e0;
		public static final int sy233create=0x7f0f01e1;
		public static final int sy233create_account=0x7f0f01e2;
		public static final int sy233customer_prot=0x7f0f01e3;
		// 数据为空
		public static final int sy233empty=0x7f0f01e4;
		public static final int sy233error=0x7f0f01e5;
		// 验证码输入错误
		public static final int sy233error_verify_code=0x7f0f01e6;
		public static final int sy233first_game=0x7f0f01e7;
		public static final int sy233imnet_ad_jump=0x7f0f01e8;
		public static final int sy233input_get_msgcode=0x7f0f01e9;
		public static final int sy233input_login_pwd=0x7f0f01ea;
		public static final int sy233input_newpwd=0x7f0f01eb;
		public static final int sy233input_oldpwd=0x7f0f01ec;
		public static final int sy233input_paypwd=0x7f0f01ed;
		public static final int sy233input_phone=0x7f0f01ee;
		public static final int sy233input_phone_or_user=0x7f0f01ef;
		public static final int sy233input_pwd=0x7f0f01f0;
		public static final int sy233input_sure_msgcode=0x7f0f01f1;
		public static final int sy233input_sure_pwd=0x7f0f01f2;
		public static final int sy233input_username=0x7f0f01f3;
		public static final int sy233loading=0x7f0f01f4;
		public static final int sy233login=0x7f0f01f5;
		public static final int sy233logining=0x7f0f01f6;
		public static final int sy233msgcode_alert=0x7f0f01f7;
		public static final int sy233name_hnit=0x7f0f01f8;
		/**
		 * 暂无网络
		 */
		public static final int sy233net_error=0x7f0f01f9;
		public static final int sy233phone_register=0x7f0f01fa;
		public static final int sy233qq_login=0x7f0f01fb;
		public static final int sy233register=0x7f0f01fc;
		public static final int sy233register_alert=0x7f0f01fd;
		public static final int sy233registing=0x7f0f01fe;
		public static final int sy233set_login_pwd=0x7f0f01ff;
		public static final int sy233success_verify_code=0x7f0f0200;
		public static final int sy233switch_account=0x7f0f0201;
		public static final int sy233switch_login=0x7f0f0202;
		// 忘记支付密码界面
		public static final int sy233title_forget_paypwd=0x7f0f0203;
		public static final int sy233title_forgetpwd=0x7f0f0204;
		public static final int sy233title_setpwd=0x7f0f0205;
		public static final int sy233title_update_paypwd=0x7f0f0206;
		public static final int sy233title_updatepwd=0x7f0f0207;
		public static final int sy233tourists_login=0x7f0f0208;
		public static final int sy233updatepwd=0x7f0f0209;
		public static final int sy233updating=0x7f0f020a;
		public static final int sy233waite_date=0x7f0f020b;
	}
	public static final class style {
		public static final int NotificationText=0x7f1000c9;
		public static final int NotificationTextShadow=0x7f1000ca;
		public static final int NotificationTitle=0x7f1000cb;
		public static final int fullscreen=0x7f1001cc;
		public static final int hostdialog=0x7f1001d1;
		public static final int sy233AppTheme=0x7f1001f3;
		// 1象素线
		public static final int sy233line1px=0x7f1001f4;
		public static final int sy233loading_dialog=0x7f1001f5;
		public static final int sy233popwin_anim_style=0x7f1001f6;
		public static final int sy233popwin_trans_anim_style=0x7f1001f7;
		// 注册等编辑框背景
		public static final int sy233register_edit=0x7f1001f8;
		public static final int sy233transTheme=0x7f1001f9;
	}
	public static final class styleable {
		public static final int[] PagerSlidingTabStrip= { 0x7f0401a7, 0x7f0401a8,
				0x7f0401a9, 0x7f0401aa, 0x7f0401ab, 0x7f0401ac, 0x7f0401ad,
				0x7f0401ae, 0x7f0401af, 0x7f0401b0, 0x7f0401b1 };
		public static final int PagerSlidingTabStrip_pstsDividerColor=0;
		public static final int PagerSlidingTabStrip_pstsDividerPadding=1;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor=2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset=4;
		public static final int PagerSlidingTabStrip_pstsShouldExpand=5;
		public static final int PagerSlidingTabStrip_pstsTabBackground=6;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=7;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps=8;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor=9;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight=10;
		public static final int[] PullToRefreshLayout= { 0x7f0402a1, 0x7f0402a2,
				0x7f0402a3 };
		public static final int PullToRefreshLayout_view_empty=0;
		public static final int PullToRefreshLayout_view_error=1;
		public static final int PullToRefreshLayout_view_loading=2;
	}
}
