/*
 * Lists ten shop items and starts a purchase when an item's buy button is pressed. onCreate binds
 * the list, then creates an IAPListener on this activity and asks it to initialise billing. Each
 * buy click passes the row position plus one to Unity_Order, and that number becomes the two-digit
 * pay code that IAPListener decodes when crediting the item.
 */
package melvorio.game.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melvorio.game.R;

public class MarketActivity extends Activity implements View.OnClickListener {

	private ListView lv;
	private IAPListener payMM;
	public Context mContext;

	private ImageButton btnExit;

	/**
	 * Builds rows from four parallel arrays indexed by i, looping over icon.length, so all four
	 * must keep the same length and the order ReCharge decodes: row 2, "金币X2000", orders code 3,
	 * which credits 2000 coins.
	 */
	private ArrayList<HashMap<String, Object>> getListItem() {
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		int[] icon = { R.drawable.coin, R.drawable.coin, R.drawable.coin,
				R.drawable.coin, R.drawable.gameing_10, R.drawable.gameing_10,
				R.drawable.gameing_10, R.drawable.gameing_08,
				R.drawable.gameing_08, R.drawable.gameing_08 };

		String[] title = { "金币X10", "金币X500", "金币X2000", "金币X20000", "提示X30",
				"提示X100", "提示X1000", "重排X10", "重排X50", "重排X500" };

		String[] price = { "0.1元", "8元", "15元", "25元", "2元", "6元", "12元", "4元",
				"10元", "20元" };

		String[] code = { "01", "02", "03", "04", "05", "06", "07", "08", "09",
				"10" };

		for (int i = 0; i < icon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemIcon", icon[i]);
			map.put("ItemName", title[i]);
			map.put("ItemPrice", price[i]);
			// ItemCode is stored but is not among the keys the adapter binds, and buy clicks use
			// the row position rather than this value.
			map.put("ItemCode", code[i]);
			listitem.add(map);
		}

		return listitem;
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.market);

		btnExit = findViewById(R.id.but_exit);

		btnExit.setOnClickListener(this);

		Animation Scale = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
		btnExit.startAnimation(Scale);

		lv = findViewById(R.id.list_market);
		lv.setAdapter(new mySimpleAdapter(getListItem(), R.layout.market_item,
				new String[] { "ItemIcon", "ItemName", "ItemPrice" },
				new int[] { R.id.item_icon, R.id.item_name, R.id.item_price }

				));

		// IAPListener is given this activity, which its constructor requires to be a
		// MarketActivity; Unity_Init then queues the SDK setup.
		mContext = this;
		payMM = new IAPListener(mContext);
		payMM.Unity_Init();
	}

	@Override
	public void onClick(View v) {

		Animation ScaleOut = AnimationUtils.loadAnimation(this,
				R.anim.scale_anim_out);
		switch (v.getId()) {

		case R.id.but_exit:
			btnExit.startAnimation(ScaleOut);
			finish();
			break;

		default:
			break;
		}
	}

	private class mySimpleAdapter extends SimpleAdapter {

		public mySimpleAdapter(List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(MarketActivity.this.getBaseContext(), data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			ImageButton butBuy = v.findViewById(R.id.item_buy);
			// The tag carries the row position as text; the click listener parses it back and adds
			// one, so position 0 orders code 1.
			butBuy.setTag(String.valueOf(position));
			butBuy.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payMM.Unity_Order(Integer.parseInt(v.getTag().toString()) + 1);
				}
			});

			return v;
		}
	}

}
