/*
 * Renders each Article as a list row, reusing recycled row views. The title is bold while the
 * article is unread, the date is formatted with the app_date_format resource pattern, and an icon
 * marks the article as read or new.
 */
package com.pelmevan.FeedMasterLibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.FeedMasterLibrary.RSS.Article;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<Article> {

	/**
	 * Date pattern read once from resources; an empty pattern hides the date view in every row.
	 */
	private String dtf = null;
	private List<Article> items;

	public FeedAdapter(Context context, int textViewResourceId,
			List<Article> items) {
		super(context, textViewResourceId, items);
		this.dtf = context.getString(R.string.app_date_format);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A new row is inflated only when the list offers no recycled view.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.premble_entry, null);
		}
		Article o = items.get(position);
		// A null item leaves the view as it was passed in or inflated, without touching its
		// children.
		if (o != null) {
			TextView tt = (TextView) v.findViewById(R.id.contactname);
			TextView bt = (TextView) v.findViewById(R.id.date);
			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			if (tt != null) {
				tt.setText(o.getTitle());
				// The typeface is set in both branches because a recycled row keeps the style of
				// the item it showed before.
				if (!o.isRead()) {
					tt.setTypeface(null, Typeface.BOLD);
				} else {
					tt.setTypeface(null, Typeface.NORMAL);
				}
			}
			if (bt != null) {
				if (dtf.equals("")) {
					bt.setVisibility(View.GONE);
				} else {
					CharSequence datef = DateFormat.format(dtf, o.getPubDate());
					bt.setText(datef);
				}
			}
			if(icon != null) {
				if(o.isRead()) {
					icon.setImageResource(R.drawable.ic_item_read);
				} else {
					icon.setImageResource(R.drawable.ic_item_new);					
				}
			}
		}
		return v;
	}

}
