/*
 * Shows partners as a sectioned grid with one section per partner level. A background loader reads
 * each partner row (link, image address, level) from the content provider, groups the rows by
 * level, sorts the groups by ascending level and wraps each group in a section. When loading
 * finishes, the fragment swaps those sections into its one adapter. The grid has 12 columns, and
 * the span lookup gives each cell a width from its partner's level, so the lookup and the sections
 * must describe the same rows. Each cell downloads its own image and opens the partner's link on
 * tap.
 */
package com.calrinex.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinex.R;
import com.calrinex.content.FacoContract;
import com.calrinex.content.Partner;

import egle.android.graphics.BitmapDownloadManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartnersFragment extends Fragment {

    /**
     * Runs the provider query, the grouping and the sorting on a worker thread, and hands the
     * fragment a list of ready-built sections in ascending level order.
     */
    private static class PartnersLevelsLoader extends AsyncTaskLoader<List<PartnersLevel>> {

        public PartnersLevelsLoader(Context context) {
            super(context);
            onForceLoad();
        }

        @Override
        public List<PartnersLevel> loadInBackground() {
            List<PartnersLevel> partnersLevels = new ArrayList<>();
            // Each level group becomes one section, so a level with no partners never appears. An
            // empty provider result gives an empty list, which leaves the grid with no sections.
            for (Map.Entry<Integer, List<Partner>> p : getPartnerListLevels()) {
                PartnersLevel section = new PartnersLevel(p.getValue());
                partnersLevels.add(section);
            }
            return partnersLevels;
        }

        private List<Partner> getPartners() {
            List<Partner> partners = new ArrayList<>();
            Context context = getContext();
            // Queries all columns and rows of the partners table with no sort order, so the order
            // within a level is whatever the provider returns; a null cursor yields an empty list.
            Cursor data = context.getContentResolver().query(FacoContract.Partners.getUri(context), null, null, null, null);
            if (data != null) {
                while (data.moveToNext()) {
                    Partner partner = new Partner();
                    partner.setUrl(data.getString(data.getColumnIndex("url")));
                    partner.setImg(data.getString(data.getColumnIndex("img")));
                    partner.setLevel(data.getInt(data.getColumnIndex("level")));
                    partners.add(partner);
                }
                // Closed after the last row is read; nothing reads the cursor after this point.
                data.close();
            }
            return partners;
        }

        private List<Map.Entry<Integer, List<Partner>>> getPartnerListLevels() {
            List<Partner> partnersList = getPartners();
            Map<Integer, List<Partner>> partners = new HashMap<>();
            for (Partner partner : partnersList) {
                int level = partner.getLevel();
                List<Partner> levelPartners = partners.get(level);
                // A level's list is created the first time that level is seen, and later partners
                // of that level are appended in row order.
                if (levelPartners == null) {
                    levelPartners = new ArrayList<>();
                    partners.put(level, levelPartners);
                }
                levelPartners.add(partner);
            }
            // HashMap iteration order is unspecified, so the entries are copied to a list and
            // sorted by key. For example, rows with levels 3, 1, 3, 2 give sections 1, 2 and 3,
            // with level 3 holding two partners.
            List<Map.Entry<Integer, List<Partner>>> partnersSorted = new ArrayList<>(partners.entrySet());
            Collections.sort(partnersSorted, new Comparator<Map.Entry<Integer, List<Partner>>>() {
                @Override
                public int compare(Map.Entry<Integer, List<Partner>> o1, Map.Entry<Integer, List<Partner>> o2) {
                    int a = o1.getKey();
                    int b = o2.getKey();
                    // Compares directly rather than subtracting, giving ascending level order for
                    // any int levels.
                    if (a < b) {
                        return -1;
                    } else if (a > b) {
                        return 1;
                    }
                    return 0;
                }
            });
            return partnersSorted;
        }
    }

    /**
     * One level's partners as a library section: a header layout followed by one item per partner,
     * with positions counted from zero inside the section.
     */
    private static class PartnersLevel extends StatelessSection {

        private List<Partner> partners;

        public PartnersLevel(List<Partner> partners) {
            super(R.layout.view_partners_header, R.layout.view_partners_item);
            this.partners = partners;
        }

        /**
         * Used by the grid's span lookup to find the partner behind an adapter position; position
         * is the index inside this section.
         */
        public Partner getPartner(int position) {
            return partners.get(position);
        }

        @Override
        public int getContentItemsTotal() {
            return partners.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Storing the bound partner on the holder lets its click listener open the link of
            // whichever partner the recycled view shows at tap time.
            viewHolder.partner = partners.get(position);

            // A malformed image address leaves imageURL null, which skips the download below and
            // hides the spinner.
            try {
                viewHolder.imageURL = new URL(viewHolder.partner.getImg());
            } catch (MalformedURLException ex) {
                viewHolder.imageURL = null;
            }

            switch (viewHolder.partner.getLevel()) {
                case 1:
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 3:
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                default:
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // Cleared before any request so that a recycled view does not keep the previous
            // partner's image while the new one downloads.
            viewHolder.imageView.setImageBitmap(null);
            if (viewHolder.imageURL != null) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);

                // The holder itself receives the bitmap. Because imageURL was just replaced, a
                // late bitmap for this view's earlier partner fails the address check in
                // onBitmapAvailable and is dropped.
                BitmapDownloadManager.getInstance(viewHolder.imageView.getContext()).requestBitmap(viewHolder.imageURL, true, viewHolder);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one grid cell's views and the partner and image address most recently bound to it, and
     * acts as the download callback for that cell.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder implements BitmapDownloadManager.BitmapConsumer {
        Partner partner;
        ImageView imageView;
        ProgressBar progressBar;
        URL imageURL;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            progressBar = view.findViewById(R.id.progress);

            // Set once per holder; it reads the partner field when tapped, not when the holder is
            // built.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = partner.getUrl();
                    // An empty or null link makes the tap do nothing; otherwise the link is handed
                    // to any app that can view it.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    if (uri == null) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // Any failure to start the viewer, such as no app handling the address, is
                    // ignored, so the tap just does nothing.
                    try {
                        v.getContext().startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void onBitmapAvailable(URL url, Bitmap bitmap) {
            // Accepts a bitmap only if it is for the address this holder currently shows; until
            // then the spinner stays visible.
            if (url != null && url.equals(imageURL)) {
                imageView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created with the fragment and shared by the loader callbacks and the span lookup. Each load
     * replaces its sections in place, so a recreated view reuses the same adapter and its data.
     */
    private SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is reused, so a loader that already exists for this fragment is kept and its
        // result is delivered again rather than building a new one.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(0, null, new LoaderManager.LoaderCallbacks<List<PartnersLevel>>() {

            @Override
            public Loader<List<PartnersLevel>> onCreateLoader(int id, Bundle args) {
                return new PartnersLevelsLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<List<PartnersLevel>> loader, List<PartnersLevel> data) {
                // Old sections are removed first, so a repeated delivery replaces the grid instead
                // of appending duplicate levels; null data leaves the grid empty.
                adapter.removeAllSections();
                if (data != null) {
                    for (PartnersLevel section : data) {
                        adapter.addSection(section);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<List<PartnersLevel>> loader) {
                adapter.removeAllSections();
                adapter.notifyDataSetChanged();
            }
        });
        loaderManager.getLoader(0).startLoading();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, inflated here without a parent.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_partners, null);

        // 12 is a common multiple of the per-level widths: level 1 takes 12 (one per row), level 2
        // takes 6 (two per row), level 3 takes 4 (three per row) and any other level takes 3 (four
        // per row).
        GridLayoutManager manager = new GridLayoutManager(container.getContext(), 12);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 is the library's header type; every other position is treated as a
                // partner item.
                if (adapter.getSectionItemViewType(position) == 0) {
                    return 12; // Header ViewType occupies all columns
                } else {
                    // Maps the adapter position to its section and its index in that section. With
                    // level 1 holding two partners and level 2 three, positions run header 0,
                    // items 1–2, header 3, so position 4 is level 2's first partner and gets span
                    // 6.
                    PartnersLevel section = (PartnersLevel) adapter.getSectionForPosition(position);
                    Partner partner = section.getPartner(adapter.getSectionPosition(position));
                    switch (partner.getLevel()) {
                        case 1:
                            return 12;
                        case 2:
                            return 6;
                        case 3:
                            return 4;
                        default:
                            return 3;
                    }
                }
            }
        });
        view.setLayoutManager(manager);
        view.setAdapter(adapter);

        return view;
    }
}
