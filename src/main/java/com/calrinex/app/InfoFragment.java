/*
 * Shows contact and social channels from the stored Info as a list with two sections: questions
 * (SMS, WhatsApp, LINE, Twitter hashtag) and tracking (Facebook, Twitter user). InfoAdapter builds
 * an Item from each non-empty value and maps list positions onto the two lists around two header
 * rows, which it represents as null items. Clicking an item that has a URI opens it with
 * ACTION_VIEW.
 */
package com.calrinex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.calrinex.R;
import com.calrinex.content.Info;

import java.util.ArrayList;

public class InfoFragment extends ListFragment {

    private Info info;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // When nothing is stored and info is null, the list shows only the two headers.
        info = Info.unserializeStored(activity);
        setListAdapter(new InfoAdapter(activity, info));
    }

    @Override
    public void onStart() {
        super.onStart();

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header positions return null, so they are ignored; items without a URI, such as SMS, are
        // ignored too.
        Item item = (Item) l.getAdapter().getItem(position);

        if ((item != null) && (item.uri != null)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(item.uri);

            // Errors are swallowed, for example when no app can handle the URI.
            try {
                startActivity(i);
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    private static class InfoAdapter extends BaseAdapter {

        /**
         * The order of the add calls below decides the order of rows within each section.
         */
        ArrayList<Item> questionsItems = new ArrayList<Item>();
        ArrayList<Item> socialItems = new ArrayList<Item>();

        InfoAdapter (Context context, Info info) {
            super();

            if (info != null) {
                if ((info.getSmsQuestions() != null) && (info.getSmsQuestions().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.sms);
                    i.detail = info.getSmsQuestions();
                    questionsItems.add(i);
                }

                if ((info.getWhatsAppQuestions() != null) &&
                    (info.getWhatsAppQuestions().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.whatsapp);
                    i.detail = info.getWhatsAppQuestions();
                    questionsItems.add(i);
                }

                if ((info.getLineQuestions() != null) &&
                    (info.getLineQuestions().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.line);
                    i.detail = info.getLineQuestions();
                    questionsItems.add(i);
                }

                if ((info.getTwitterHashtag() != null) &&
                    (info.getTwitterHashtag().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.twitter_hashtag);
                    i.detail = info.getTwitterHashtag();
                    // The hashtag value is appended as a path segment of the twitter.com URL.
                    i.uri = Uri.parse("https://twitter.com/" + info.getTwitterHashtag());
                    questionsItems.add(i);
                }

                if ((info.getFacebookUser() != null) &&
                    (info.getFacebookUser().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.facebook);
                    i.detail = info.getFacebookUser();
                    i.uri = Uri.parse("https://www.facebook.com/" + info.getFacebookUser());
                    socialItems.add(i);
                }

                if ((info.getTwitterUser() != null) &&
                    (info.getTwitterUser().length() > 0)) {
                    Item i = new Item();
                    i.title = context.getString(R.string.twitter);
                    i.detail = info.getTwitterUser();
                    i.uri = Uri.parse("https://twitter.com/" + info.getTwitterUser());
                    socialItems.add(i);
                }
            }
        }

        @Override
        public int getCount() {
            // The two headers are always counted, even when both lists are empty. For example, 3
            // question items and 1 social item give 6 rows.
            return questionsItems.size() + socialItems.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Layout with q question items: position 0 is the first header, 1 to q are question
            // items, q+1 is the second header, and the rest are social items. With q = 3, position
            // 5 maps to social index 5 - 3 - 2 = 0.
            if (position == 0) {
                return null;
            }
            else if (position <= questionsItems.size()) {
                return questionsItems.get(position - 1);
            }
            else if (position == (questionsItems.size() + 1)) {
                return null;
            }
            else {
                return socialItems.get(position - questionsItems.size() - 2);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from whether the item is null, so header views and item views are
            // never recycled into each other. This matters because a header holder has no detail
            // view.
            return getItem(position) == null ? 1 : 2;
        }

        // View types 1 (header) and 2 (item) must stay below this count
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            Context context = parent.getContext();
            Item item = (Item) getItem(position);

            // A recycled view always has the same type as this position, so its holder matches the
            // layout this position needs.
            if (convertView == null) {
                holder = new ViewHolder();

                if (item == null) {
                    v = LayoutInflater.from(context).inflate(R.layout.list_item_info_header, null);
                }
                else {
                    v = LayoutInflater.from(context).inflate(R.layout.list_item_info, null);
                    holder.detailTextView = v.findViewById(R.id.description);
                }

                holder.titleTextView = v.findViewById(R.id.title);
                v.setTag(holder);
            }
            else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            // Headers are told apart by position: position 0 is the questions header and the other
            // header is tracking.
            if (item != null) {
                holder.titleTextView.setText(item.title);
                holder.detailTextView.setText(item.detail);
            }
            else if (position == 0){
                holder.titleTextView.setText(
                        context.getString(R.string.questions_in_room).toUpperCase());
            }
            else {
                holder.titleTextView.setText(context.getString(R.string.tracking).toUpperCase());
            }

            return v;
        }

    }

    /**
     * Caches the row's views; detailTextView stays null in header rows.
     */
    private static class ViewHolder {
        TextView detailTextView;
        TextView titleTextView;
    }

    /**
     * An Item with a null uri is shown but does nothing when clicked.
     */
    private static class Item {
        String title;
        String detail;
        Uri uri;
    }

}
