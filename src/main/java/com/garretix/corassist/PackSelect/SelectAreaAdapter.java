package com.garretix.corassist.PackSelect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.corassist.R;
import com.garretix.corassist.base.PackInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The recommended packages' grid in CrPackageSelectWin: each package's icon and remark. */
public class SelectAreaAdapter extends BaseAdapter {
	private final Context m_context;
	private final ArrayList<PackInfo> m_packInfoList;

	public SelectAreaAdapter(Context context, ArrayList<PackInfo> packInfoList) {
		m_context = context;
		m_packInfoList = packInfoList;
	}


	@Override
	public int getCount() {
		return m_packInfoList == null ? 0 : m_packInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_packInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(m_context).inflate(R.layout.adapter_pack_select_item, parent, false);
		PackInfo packInfo = m_packInfoList.get(position);
		TextView name = (TextView) view.findViewById(R.id.pack_name);
		name.setText(TextUtils.isEmpty(packInfo.desc) ? packInfo.GetPackName() : packInfo.desc);
		ImageView icon = (ImageView) view.findViewById(R.id.pack_icon);
		if (!TextUtils.isEmpty(packInfo.iconUrl)) {
			Picasso.with(m_context).load(packInfo.iconUrl).placeholder(R.drawable.pack_default_icon).into(icon);
		} else {
			icon.setImageResource(R.drawable.pack_default_icon);
		}
		return view;
	}
}
