/*
 * Discount card: parse reads the first object of a JSON "data" array into the card name, deadline,
 * product list, status and URLs, and drops products that fail their own parse. loadContentView
 * binds the view, replaces the share text, shows the days and hours left before the deadline, and
 * fills a list through DiscountListAdapter. The adapter and the item click listener both index
 * productList, so parse must have set it before the view is bound.
 */
package com.elravan.chuanqing.v2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elravan.chuanqing.R;
import com.elravan.chuanqing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CQDiscountCard extends BaseCard {
    private String TAG = CQDiscountCard.class.getSimpleName();
    /**
     * Deadline in seconds since the epoch, as the comparison with System.currentTimeMillis() /
     * 1000 shows.
     */
    public long deadline;
    public List<CQDiscountProduct> productList;
    public long onlineTime;
    public int status;
    /**
     * Built in loadContentView and read by the adapter's getView, so rows are drawn only after
     * binding.
     */
    private DisplayImageOptions options;
    
    private DiscountListAdapter adapter = null;
    
    public CQDiscountCard() {
        // The type is fixed here because parse(String) does not read a "type" field.
        type = CARD_TYPE_DISCOUNT;
    }

    public void setOnClickListener() {
    	
    }
    
    @Override
    public void loadContentView(final MainActivity activity) {
        super.loadContentView(activity);
        
        // Overrides the share fields the base class just set, giving this card a fixed share text.
        shareTitle = cardName;
        shareContent = "专享折扣尽在传情";
        shareImageUrl = imgUrl;
        shareWebUrl = webUrl;
        
        // Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        // seconds left until the deadline
        long time = deadline - System.currentTimeMillis() / 1000;
        
        String remaining_time = "";
        // Example: 90000 seconds left gives days 90000 / 86400 = 1 and hours 90000 / 3600 - 24 =
        // 1, so 1 and 1 go into the format; zero or negative time shows the ended label.
        if (time > 0) {
            int days = (int) time / (24 * 60 * 60);
            // Subtracting the whole days from the total hours leaves only the remaining hours,
            // from 0 to 23.
            int hours = (int) (time / (60 * 60) - days * 24);
            remaining_time = String.format("限时优惠：%s天%s小时", days, hours);
        } else {
            remaining_time = "限时优惠：已结束";
        }
        
        TextView textRight = (TextView) view.findViewById(R.id.textRight);
        textRight.setText(remaining_time);
       textRight.setTextColor(mContext.getResources().getColor(R.color.card_type_discount_bg));
        Utils.applyTypeFace2(mContext, textRight);
        
        ImageView image_card_type = (ImageView) view.findViewById(R.id.image_card_type);
        image_card_type.setImageResource(R.drawable.card_type_discount_bg);
        
        TextView card_name = (TextView) view.findViewById(R.id.card_name);
        Utils.applyTypeFace1(mContext, card_name);
        card_name.setText(cardName);
        
        ListView listview = (ListView)view.findViewById(R.id.listview);
        // The adapter reads productList from this card on every call rather than keeping its own
        // copy.
        adapter = new DiscountListAdapter(view.getContext(), this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes productList the same way getItem does, and the
				// product id is handed to Utils.showTaokeItemDetailByItemId.
				long productId = productList.get(position).productId;
				Utils.showTaokeItemDetailByItemId(view, activity, productId);
			}
		});
    }

    @Override
    public String getCardLogoUrl() {
        // Empty string: this card has no logo URL of its own.
        return "";
    }

    public boolean parse(String content) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(content);
            JSONArray jsonArray = json.getJSONArray("data");
            // Only the first element of "data" is used; an empty array throws JSONException and
            // parse returns false.
            JSONObject jsonData = jsonArray.getJSONObject(0);
            
            cardName = jsonData.getString("cardName");

            deadline = jsonData.getLong("deadline");
            JSONArray jsonProducts = jsonData.getJSONArray("products");
            productList = parseProducts(jsonProducts);
            onlineTime = jsonData.getLong("onlineTime");
            status = jsonData.getInt("status");

            imgUrl = jsonData.getString("imgUrl");
            webUrl = jsonData.getString("webUrl");
            // Fields read before a failure stay set, since ret turns true only after the last
            // read.
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Products whose parse returns false are skipped, but an entry that is not a JSON object
     * throws and fails the whole card.
     */
    private List<CQDiscountProduct> parseProducts(JSONArray jsonProducts) throws JSONException {
        List<CQDiscountProduct> products = new ArrayList<CQDiscountProduct>();
        for (int i = 0; i < jsonProducts.length(); i++) {
            JSONObject jsonProduct = jsonProducts.getJSONObject(i);
            CQDiscountProduct product = new CQDiscountProduct();
            if (product.parse(jsonProduct)) {
                products.add(product);
            }
        }
        return products;
    }
    
    public class ViewHolder {
        public ImageView logo;
        public TextView title;
        public TextView cq_price;
        public TextView taobao_price;
        public TextView discount_value;
    }
    
    public class DiscountListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private CQDiscountCard content;

        public DiscountListAdapter(Context context, CQDiscountCard content) {
            this.context = context;
            this.content = content;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return content.productList.size();
        }

        @Override
        public Object getItem(int position) {
            return content.productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CQDiscountProduct product = content.productList.get(position);
            ViewHolder holder = null;
            // Rows are recycled: a fresh row is inflated and its child views cached in a
            // ViewHolder tag, while a reused row reads the holder back instead of searching the
            // view tree again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_card_discount_item, null);
                holder = new ViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.cq_price = (TextView) convertView.findViewById(R.id.cq_price);
                holder.taobao_price = (TextView) convertView.findViewById(R.id.taobao_price);
                holder.discount_value = (TextView) convertView.findViewById(R.id.discount_value);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The image loader fetches the product image asynchronously into the logo, using the
            // card's caching options.
            ImageLoader.getInstance().displayImage(product.image, holder.logo, options, null);
            
            // parse drops a product whose seller has no name, so the name is present.
            holder.title.setText(product.seller.name + "·" + product.productName);
            holder.cq_price.setText("¥" + product.cqPrice);
            holder.taobao_price.setText("¥" + product.originPrice);
            // Example: originPrice 199 and cqPrice 149 give a saving of 50, which is passed to the
            // discount_value string.
            int value = product.originPrice - product.cqPrice;
            holder.discount_value.setText(convertView.getContext().getString(R.string.discount_value, value));
            
            return convertView;
        }
    }
}
