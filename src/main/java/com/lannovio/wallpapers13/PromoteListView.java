/*
 * setListData fills the list field with random rows before the adapter is built. The click handler
 * reads each row's "link" back from that same list by position, so rows and adapter positions line
 * up.
 */
package com.lannovio.wallpapers13;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * List of promoted apps; each row shows a title, an icon and a rank image. Tapping a row logs the
 * link and opens its store page, or says that no app store is installed.
 */
public class PromoteListView extends ListView{
	private ArrayList<Map<String,Object>> list = null;
	public PromoteListView(final Context context) {
		super(context);
		setListData();
    	// Each row gets the "title", "img" and "rank" values of its map, placed in proTitle,
    	// proImg and proRank. "link" is stored in the map but not shown.
    	SimpleAdapter adapter = new SimpleAdapter(context,
    			list,
    			R.layout.listview,
    			new String[]{"title","img","rank"},
    			new int[]{R.id.proTitle,R.id.proImg,R.id.proRank});
    	this.setAdapter(adapter);
    	this.setBackgroundColor(Color.BLACK);
    	this.setDivider(new ColorDrawable(Color.WHITE));
    	this.setDividerHeight(1);
    	this.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes list directly because the adapter was built from list in the
				// same order.
				String link = list.get(position).get("link").toString();
				MobclickAgent.onEvent(context,"promote",link);
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+link));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, context.getString(R.string.noMarket), Toast.LENGTH_LONG).show();
				}
			}    		
    	});
	}
	
	private void setListData(){
		String[] promoteIcons = getResources().getStringArray(R.array.promoteIcon);
		String[] promoteTitles = getResources().getStringArray(R.array.promoteTitle);
		String[] promoteLinks = getResources().getStringArray(R.array.promoteLink);
		int[] promoteRanks = getResources().getIntArray(R.array.promoteRank);
		// promote_num rows are drawn. The arrays must hold at least that many entries whose link
		// differs from this package, or the retry loop below never ends.
		int promote_num = Integer.parseInt(getResources().getString(R.string.promote_num));
		int array_num = promoteIcons.length;
		int ad_num;
		String myApp;
		if(list == null){
			list = new ArrayList<Map<String,Object>>(); 
		}else{
			list.clear();
		}
		HashSet<Integer>set = new HashSet<Integer>();
		for(int i=0; i<promote_num; i++){
			
			// Picks an index in 0..array_num-1. For example, with array_num 5, a draw of -12 gives
			// 12 % 5 = 2.
			ad_num = Math.abs(new Random().nextInt())%array_num;
			myApp = getResources().getString(R.string.mypackage);
			// pick a random entry not shown yet and not pointing to this app
			while(set.contains(ad_num) || promoteLinks[ad_num].equals(myApp)){
				ad_num = Math.abs(new Random().nextInt())%array_num;
			}
			// Recording the index makes the while check above skip it, so no entry appears twice.
			set.add(ad_num);
			Map<String,Object> map = new HashMap<String,Object>();
			int idIcon = getResources().getIdentifier(promoteIcons[ad_num], "drawable", getResources().getString(R.string.mypackage));
			// The rank value names a drawable. A rank of 4 looks up "rank4".
			int idRank = getResources().getIdentifier("rank"+promoteRanks[ad_num], "drawable", getResources().getString(R.string.mypackage));
			map.put("title", promoteTitles[ad_num]);
			map.put("img", idIcon);
			map.put("link", promoteLinks[ad_num]);
			map.put("rank", idRank);
			list.add(map);
		}
	}	
}
