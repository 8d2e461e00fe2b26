/*
 * Shows the children of one category as an expandable list, with each group's third-level types as
 * its child rows, and opens search results for a tapped child. The category arrives through the
 * arguments set by newInstance(info, level). processLogic reads it, builds or refreshes the
 * adapter, and sets the title from its type name. A child click resolves the tapped item from
 * productTypeInfos by group and child index. It then hands that item to the search result activity
 * with a flag marking that the request came from the category screen.
 */
package com.norbelia.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.norbelia.mall.R;
import com.norbelia.mall.adapter.ClassifySubAdapter;
import com.norbelia.mall.bean.ProductTypeInfo;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.util.ActivityControler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ClassifySubFragment extends BaseFragment implements
		OnItemClickListener, OnClickListener{

	private ImageView ibtn_header_left, ibtn_header_right;
	/**
	 * The category passed in through the arguments; its type name becomes the screen title.
	 */
	ProductTypeInfo info;
	private ExpandableListView lv_classifysub;
	private ClassifySubAdapter adapter;

	private List<ProductTypeInfo> productTypeInfos;

	/**
	 * processLogic reads "productTypeInfo" from the arguments, which only the two-argument factory
	 * below sets.
	 */
	public static ClassifySubFragment newInstance() {
		return new ClassifySubFragment();
	}

	public static ClassifySubFragment newInstance(ProductTypeInfo info,int level) {
		ClassifySubFragment classifySubFragment = new ClassifySubFragment();
		Bundle args = new Bundle();
		args.putSerializable("productTypeInfo", info);
		args.putInt("level", level);
		classifySubFragment.setArguments(args);	
		return classifySubFragment;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.classifysub;
	}

	@Override
	protected void setOnClickListener() {
	}

	@Override
	protected void findViews(View view) {

		ibtn_header_left = (ImageView) view.findViewById(R.id.ibtn_header_left);
		ibtn_header_right = (ImageView) view
				.findViewById(R.id.ibtn_header_right);
		if (ibtn_header_left != null) {
			ibtn_header_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back navigation is routed through the shared Main instance.
					Main.getInstance().onBackPressed();
				}
			});
		}

		lv_classifysub = (ExpandableListView) view
				.findViewById(R.id.lv_classifysub);
		// Passing null removes the default expand and collapse arrow from group rows.
		lv_classifysub.setGroupIndicator(null);
		lv_classifysub.setOnChildClickListener(childClickListener);
	}

	@Override
	protected void setListeners() {
		ibtn_header_right.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// A ProductTypeInfo is expected under "productTypeInfo", and its child list supplies the
		// groups.
		info = (ProductTypeInfo) getArguments().getSerializable("productTypeInfo");
		productTypeInfos = info
				.getTypeList();
		
		// If the category has no child list, the list view keeps what it had and only the title is
		// set.
		if (productTypeInfos != null) {
			// The adapter is created once. Later runs pass the new list in through setList and
			// then reattach the adapter.
			if (adapter == null) {
				adapter = new ClassifySubAdapter(getActivity(), productTypeInfos);
				lv_classifysub.setAdapter(adapter);
			}else{
				adapter.setList(productTypeInfos);
				lv_classifysub.setAdapter(adapter);
			}
		}
		txt_title.setText(info.getTypeName());
	}

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The group index selects a second-level category and the child index selects an entry
			// in its getThreeTypeList. Both therefore must follow the same order the adapter
			// displays.
			ProductTypeInfo productTypeInfo = productTypeInfos.get(groupPosition).getThreeTypeList()
					.get(childPosition);		
			Bundle bundle = new Bundle();
			// The search result screen receives the tapped type under "classify", plus
			// "isfromclassify" set to true.
			bundle.putSerializable("classify", productTypeInfo);
			bundle.putBoolean("isfromclassify", true);
			ActivityControler.startSearchResultActivity(getActivity(), bundle);
			// Returning false reports the click as not consumed.
			return false;
		}
	};

	@Override
	protected void requestOnStart(UrlType tag) {
		showProgressDialog_Frag("");
	}

	@Override
	protected void requestOnFinish(UrlType tag) {
		closeProgressDialog_Frag();
	}

	@Override
	protected void requestOnFailure(Throwable error, String content, UrlType tag) {
	}

	@Override
	protected void requestOnSuccess(int statusCode, JSONObject response,
			UrlType tag) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_header_right:
			ActivityControler.startSearchActivity(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	
	@Override
	public void onResume() {
		// Uses the same page name as the parent category screen, so time spent here is logged
		// under that page too.
		MobclickAgent.onPageStart("全部分类"); //统计页面       
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("全部分类");     
		super.onPause();
	}

	@Override
	protected void setHeader() {
		
	}
}
