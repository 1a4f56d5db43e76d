/*
 * Shows a dialog with two grids of packages, a recommended set and the full list, switched by a
 * pair of radio buttons, and opens the play screen for the tapped entry. The constructor builds
 * the recommended list once, from the list it is given. Show then takes the full list from the
 * application, builds the adapters and views, and selects the left tab. onCheckedChanged keeps
 * m_selectedPackInfoList pointing at whichever list the visible grid shows, and onItemClick uses
 * it to turn a grid position into a package.
 */
package com.garretix.corassist.PackSelect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.Utils.UIHelper;
import com.garretix.corassist.base.PackInfo;

import java.util.ArrayList;

public class CrPackageSelectWin extends Dialog implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private SelectAreaGridView2Adapter m_selectAllPacksAdapter;
	private SelectAreaAdapter m_selectRecommandPacksAdapter;
	private ArrayList<PackInfo> m_recommandPackInfoList;
	/**
	 * Mirrors the visible grid's list. It stays null until onCheckedChanged runs, and onItemClick
	 * indexes it by position.
	 */
	private ArrayList<PackInfo> m_selectedPackInfoList = null;
	
	private RadioGroup item_radio_group;
	private RadioButton btn_item_left;
	private RadioButton btn_item_right;
	
	private GridView m_gridViewRecommandPacks;
	private GridView m_gridViewAllPacks;
	private Activity m_owner = null;
	
	private ArrayList<PackInfo> m_allPackInfoList;
	
	/**
	 * Package names tried in this order when no entry is marked recommended.
	 */
	public static final String[] HotCrPackNameList = {
		"com.supercell.clashroyale.baidu",
		"com.supercell.clashroyale.kunlun",
		"com.supercell.clashroyale.mi",
		"com.supercell.clashroyale.uc",
		"com.supercell.clashroyale.wdj",
		"com.supercell.clashroyale.qihoo",
		"com.supercell.clashroyale.huawei",
		"com.supercell.clashroyale.anzhi",
		"com.supercell.clashroyale.nearme.gamecenter",
		"com.supercell.clashroyale.lenovo",
		"com.supercell.clashroyale.vivo",
		"com.games.p2896.channel18.dl",
		"com.supercell.clashroyale.dy",
		"com.supercell.clashroyale.guopan",
		"com.supercell.clashroyale.am",
		"com.supercell.clashroyale.coolpad",
		"com.supercell.clashroyale.mz"
	};
	
	/**
	 * Copies the icon URL of the first entry, so m_allPackInfoList must already be non-empty or
	 * get(0) throws.
	 */
	private void AddPack(String sDesc, String sPackName) {
		PackInfo packInfo = new PackInfo();
		packInfo.packName = sPackName;
		packInfo.desc = sDesc;
		
		packInfo.verCode = 192;
		packInfo.iconUrl = m_allPackInfoList.get(0).iconUrl;
		m_allPackInfoList.add(packInfo);
	}
	
	/**
	 * Keeps every entry whose isRecommand is true, in list order, with no limit on count.
	 */
	private void InitRecommandPacksInfo() {
		m_recommandPackInfoList = new ArrayList<PackInfo>();
		for (PackInfo packInfo : m_allPackInfoList) {
			if (packInfo.isRecommand())
				m_recommandPackInfoList.add(packInfo);
		}
		
		// fall back to the hot package list, at most six entries
		if (m_recommandPackInfoList.isEmpty()) {
			// For example, if the full list matches eight of these names, only the first six in
			// array order are kept, and names with no match are skipped.
			for (String sPackName : HotCrPackNameList) {
				PackInfo packInfo = getPackInfo(sPackName);
				if (packInfo != null) {
					m_recommandPackInfoList.add(packInfo);
					if (m_recommandPackInfoList.size() >= 6)
						break;
				}
			}
		}
	}
	
	/**
	 * Linear search that ignores case. It returns the first match, or null if nothing matches.
	 */
	private PackInfo getPackInfo(String sPackName) {
		for (PackInfo packInfo : m_allPackInfoList) {
			if (packInfo.GetPackName().compareToIgnoreCase(sPackName) == 0)
				return packInfo;
		}
		return null;
	}
	
	public CrPackageSelectWin(Activity ownerActivity, ArrayList<PackInfo> allPackInfoList){
		super(ownerActivity, R.style.Dialog);
		m_owner = ownerActivity;
		m_allPackInfoList = allPackInfoList;
		
		// Runs against the list passed in here, so the recommended set is not rebuilt when Show
		// swaps in the application's list.
		InitRecommandPacksInfo();
	}
	
	public void Show(final DialogInterface.OnDismissListener dismissListener){
		// Replaces the constructor's list, so the all-packs grid and the right tab read the
		// application's m_crPackInfoList.
		m_allPackInfoList = XiaoiApplication.getInstance().m_crPackInfoList;
		
		m_selectRecommandPacksAdapter = new SelectAreaAdapter(m_owner, m_recommandPackInfoList);
		m_selectAllPacksAdapter = new SelectAreaGridView2Adapter(m_owner, m_allPackInfoList);

		LayoutInflater inflater = LayoutInflater.from(m_owner);
		final View myView = inflater.inflate(R.layout.win_pack_select, null);
		
		item_radio_group = (RadioGroup)myView.findViewById(R.id.item_radio_group);
		btn_item_left = (RadioButton)myView.findViewById(R.id.btn_item_left);
		btn_item_right = (RadioButton)myView.findViewById(R.id.btn_item_right);

        m_gridViewRecommandPacks = (GridView) myView.findViewById(R.id.gv_yun_login_pop);
        m_gridViewAllPacks = (GridView) myView.findViewById(R.id.gv_yun_login_pop_2);
        m_gridViewRecommandPacks.setAdapter(m_selectRecommandPacksAdapter);
        m_gridViewRecommandPacks.setOnItemClickListener(this);
        m_gridViewAllPacks.setAdapter(m_selectAllPacksAdapter);
        m_gridViewAllPacks.setOnItemClickListener(this);
        
        // The listener is set before check, so selecting the left tab can run onCheckedChanged and
        // fill m_selectedPackInfoList before any click arrives.
        item_radio_group.setOnCheckedChangeListener(this);
        item_radio_group.check(R.id.btn_item_left);
		
		setCanceledOnTouchOutside(true);		
		setCancelable(true);
		setContentView(myView);
		// Wraps the caller's listener so that a null one is simply skipped.
		setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null)
					dismissListener.onDismiss(dialog);
			}});
		super.show();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn_item_left) {
			btn_item_left.setTextColor(m_owner.getResources().getColor(R.color.item_white));
			btn_item_left.setBackgroundResource(R.drawable.btn_left_selector);
			btn_item_right.setTextColor(m_owner.getResources().getColor(R.color.item_green));
			btn_item_right.setBackgroundResource(R.drawable.btn_right_selector);
			
			m_gridViewRecommandPacks.setVisibility(View.VISIBLE);
			m_gridViewAllPacks.setVisibility(View.GONE);
			// Kept in step with the visible grid so that a position from onItemClick indexes the
			// right list.
			m_selectedPackInfoList = m_recommandPackInfoList;
		} else if (checkedId == R.id.btn_item_right) {
			btn_item_right.setTextColor(m_owner.getResources().getColor(R.color.item_white));
			btn_item_left.setBackgroundResource(R.drawable.btn_left_selector);
			btn_item_left.setTextColor(m_owner.getResources().getColor(R.color.item_green));
			btn_item_right.setBackgroundResource(R.drawable.btn_right_selector);
			
			m_gridViewRecommandPacks.setVisibility(View.GONE);
			m_gridViewAllPacks.setVisibility(View.VISIBLE);
			m_selectedPackInfoList = m_allPackInfoList;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the application reports network status 1, a toast is shown and the dialog stays
		// open without launching anything.
		if (XiaoiApplication.getInstance().getNetworkStatus() == 1) {
			Toast.makeText(m_owner, "当前网速较差,不能进行云端登陆哦~.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		dismiss();
		
		m_gridViewRecommandPacks.setFocusable(true);
		m_gridViewRecommandPacks.setFocusableInTouchMode(true);
		
		// position comes from the visible grid, whose adapter was built from the list now held in
		// m_selectedPackInfoList.
		PackInfo packInfo = m_selectedPackInfoList.get(position);
		UIHelper.ShowPlayActivity(m_owner, packInfo.GetPackName(), packInfo.GetVerCode());
	}
	
}
