/*
 * Builds the two-entry list on the More tab and starts the screen for the tapped entry. The
 * layout's shared title bar shows the tab name in its centre text.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * The main screen's fourth tab: a list that opens the password and alarm tone screens.
 */
public class MoreActivity extends Activity {
	private ListView moreListView;
	private TextView tittleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		// Title view taken from the layout; it is set visible here so the centre text shows.
		tittleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		tittleTxt.setText(R.string.app_more);
		tittleTxt.setVisibility(View.VISIBLE);

		// 列表顺序与下面的点击处理一致：0修改密码，1提示音
		String[] items = { getString(R.string.password_edit), getString(R.string.app_alertdialog_notice) };
		moreListView = (ListView) findViewById(R.id.more_ListView);
		moreListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position other than 0 opens MusicActivity, so a third entry in items would
				// also need its own branch here.
				Class<?> screen = position == 0 ? PasswordEditActivity.class : MusicActivity.class;
				startActivity(new Intent(MoreActivity.this, screen));
			}
		});
	}
}
